/*
 * Puts the badge over its target by swapping the target for a frame in the target's parent. The
 * target and then the badge are added to that frame, both filling it, so the badge is drawn on
 * top. The badge itself draws only in its top right corner, according to badgeNumber, and is
 * hidden while that is 0.
 */
package cn.quatarex.library.Widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A red badge in the top right corner of another view. {@link #bindTarget(View)} wraps the target
 * in a frame that also holds the badge; {@link #setBadgeNumber(int)} then shows a count (over 99
 * as "99+"), a plain dot for -1, or nothing for 0.
 */
public class QBadgeView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        // Hidden until a non-zero number is set.
        setVisibility(GONE);
    }

    /**
     * Puts this badge over the target; a badge moves off the view it was bound to before.
     */
    public QBadgeView bindTarget(View target) {
        // Binding the same target twice adds nothing.
        if (target == this.target) {
            return this;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        this.target = target;
        ViewParent parent = target.getParent();
        BadgeContainer container;
        // A target that is already wrapped, for example by another badge, keeps its frame, and
        // this badge is added to that frame as well.
        if (parent instanceof BadgeContainer) {
            container = (BadgeContainer) parent;
        } else {
            container = new BadgeContainer(getContext());
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                // The frame takes the target's index and layout params, so it keeps the target's
                // place and size in the parent.
                int index = group.indexOfChild(target);
                ViewGroup.LayoutParams params = target.getLayoutParams();
                group.removeView(target);
                if (params != null) {
                    group.addView(container, index, params);
                } else {
                    group.addView(container, index);
                }
            }
            // A target with no parent is still wrapped, but the frame is not added anywhere.
            container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * A count above 0, -1 for a dot without a number, 0 to hide the badge.
     */
    public QBadgeView setBadgeNumber(int number) {
        badgeNumber = number;
        setVisibility(number == 0 ? GONE : VISIBLE);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        if (badgeNumber < 0) {
            // The dot has a 4 dp radius and touches the top and right edges.
            float radius = 4 * density;
            canvas.drawCircle(getWidth() - radius, radius, radius, backgroundPaint);
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        float radius = 8 * density;
        float textWidth = textPaint.measureText(text);
        // Half the pill's width is half the text's width plus 4 dp, but never less than the 8 dp
        // radius, so short text gets a circle and longer text a wider pill.
        float halfWidth = Math.max(radius, textWidth / 2 + 4 * density);
        float centerX = getWidth() - halfWidth;
        // The pill runs from 2 x halfWidth left of the right edge to that edge and is 16 dp high.
        canvas.drawRoundRect(centerX - halfWidth, 0, getWidth(), 2 * radius, radius, radius, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent from radius gives the
        // baseline that centres the text vertically in the pill.
        canvas.drawText(text, centerX, radius - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    /**
     * The frame that takes the target's place and holds the target and its badge.
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
