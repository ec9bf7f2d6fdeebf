/*
 * Draws the switch from two values: the open state, and thumbOffset, a thumb position that holds
 * only while a drag is under way and is -1 otherwise. onTouchEvent tells a tap, which goes through
 * performClick, from a drag, which moves thumbOffset and on release picks the side nearer the
 * thumb. Every state change goes through setState, which also clears thumbOffset so the drawing
 * snaps to the state.
 */
package cn.quatarex.library.Widget.SwitchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap (or performClick) flips it,
 * and a drag ends on the side where the thumb is let go. Changes made by the user, and those made
 * through {@link #setState(boolean, boolean)} with notify set, are reported to the
 * {@link SlideListener}; {@link #setState(boolean)} changes the state silently.
 */
public class SlideSwitch extends View {

    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int touchSlop;

    private boolean open;
    private boolean slideable = true;
    private SlideListener listener;

    private float downX;
    /**
     * Thumb position from the left end during a drag, in 0..travel; -1 means the thumb is drawn
     * from open.
     */
    private float thumbOffset = -1;
    private boolean dragging;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setState(boolean open) {
        setState(open, false);
    }

    /**
     * Sets the state; with notify the listener hears of it as if the user had flipped the switch.
     */
    public void setState(boolean open, boolean notify) {
        this.open = open;
        // Clearing the drag position makes onDraw place the thumb by the new state.
        thumbOffset = -1;
        invalidate();
        if (notify && listener != null) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    /**
     * A switch that is not slideable ignores the user's touches; setState still works.
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 28 dp unless the parent gives an exact or a smaller size.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;
        // The thumb is as wide as the view is high, so it can move width minus height. Example,
        // 150 by 84 px: radius 42, travel 66.
        float travel = Math.max(0, width - height);
        float offset = thumbOffset >= 0 ? thumbOffset : (open ? travel : 0);

        // The track takes the on colour once the thumb is at least halfway, 33 px in the example,
        // so the colour changes during a drag.
        paint.setColor(offset >= travel / 2f ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Keeps a rim of track around the thumb, at least 1 px wide.
        float inset = Math.max(1f, height / 14f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(offset + radius, radius, radius - inset, paint);
    }

    /**
     * A click (a tap, or performClick) flips a slideable switch and tells the listener.
     */
    @Override
    public boolean performClick() {
        if (slideable && isEnabled()) {
            setState(!open, true);
        }
        // The base call still plays the click sound and runs any OnClickListener.
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable || !isEnabled()) {
            // Returning false takes no part in the gesture, so a disabled or non-slideable switch
            // neither flips nor drags.
            return false;
        }
        float travel = Math.max(0, getWidth() - getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture away while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Motion within touch slop still counts as a tap.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float start = open ? travel : 0;
                    // The thumb starts from the side of the current state and is clamped to the
                    // track. In the example, open with travel 66 and dx -40 gives 26, under half,
                    // so letting go there turns the switch off.
                    thumbOffset = Math.max(0, Math.min(travel, start + dx));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // No drag took place, so the touch was a tap and flips the switch.
                    performClick();
                    return true;
                }
                dragging = false;
                boolean target = thumbOffset >= travel / 2f;
                if (target != open) {
                    setState(target, true);
                } else {
                    // Let go on the same side: there is no change to report, so the thumb just
                    // returns to its rest place.
                    thumbOffset = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture keeps the state and puts the thumb back.
                dragging = false;
                thumbOffset = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Hears the switch being turned on or off by the user (or by a notifying setState).
     */
    public interface SlideListener {
        void onOpen(SlideSwitch slideSwitch);

        void onClose(SlideSwitch slideSwitch);
    }
}
