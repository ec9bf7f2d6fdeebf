package cn.quatarex.library.Widget.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-time tutorial over the whole activity: the screen is dimmed, a coloured circle surrounds
 * the target view and a title and a description explain it. A tap on the target calls
 * {@link Listener#onTargetClick}; a tap elsewhere (or Back) calls {@link Listener#onTargetCancel}
 * when the target is cancelable. Both dismiss the tutorial by default.
 */
public class TapTargetView extends View {

    private static final int DIM_COLOR = 0x99000000;
    private static final int OUTER_COLOR = 0xF02196F3;

    private final TapTarget target;
    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] location = new int[2];
    private boolean dismissed;

    private float targetX;
    private float targetY;
    private float targetRadius;

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        float density = getResources().getDisplayMetrics().density;
        float titleSize = target.textSizeDimen != 0
                ? getResources().getDimension(target.textSizeDimen)
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(titleSize);
        titlePaint.setFakeBoldText(true);
        descriptionPaint.setColor(Color.WHITE);
        descriptionPaint.setTextSize(titleSize * 0.8f);
        if (target.drawShadow) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setShadowLayer(8 * density, 0, 4 * density, 0x80000000);
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Lays the tutorial over the activity and returns it.
     */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        return view;
    }

    /**
     * Takes the tutorial off the screen; tappedTarget tells the listener whether the user's tap on
     * the target ended it.
     */
    public void dismiss(boolean tappedTarget) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        listener.onTargetDismissed(this, tappedTarget);
    }

    private void locateTarget() {
        View view = target.view;
        view.getLocationInWindow(location);
        float x = location[0];
        float y = location[1];
        getLocationInWindow(location);
        targetX = x - location[0] + view.getWidth() / 2f;
        targetY = y - location[1] + view.getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        targetRadius = Math.max(view.getWidth(), view.getHeight()) / 2f + 8 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        float density = getResources().getDisplayMetrics().density;
        float margin = 24 * density;
        int textWidth = (int) Math.max(1, getWidth() - 2 * margin);
        StaticLayout title = new StaticLayout(target.title == null ? "" : target.title, titlePaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout description = new StaticLayout(target.description == null ? "" : target.description, descriptionPaint,
                textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + 8 * density + description.getHeight();
        boolean textBelow = targetY < getHeight() / 2f;
        float textTop = textBelow ? targetY + targetRadius + margin : targetY - targetRadius - margin - textHeight;

        float outerRadius = Math.max(targetRadius * 2.5f,
                (float) Math.hypot(Math.max(Math.abs(margin - targetX), Math.abs(margin + textWidth - targetX)),
                        Math.max(Math.abs(textTop - targetY), Math.abs(textTop + textHeight - targetY))) + margin);

        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addCircle(targetX, targetY, outerRadius, Path.Direction.CW);
        Paint dim = new Paint();
        dim.setColor(DIM_COLOR);
        canvas.drawPath(dimPath, dim);

        Path ring = new Path();
        ring.setFillType(Path.FillType.EVEN_ODD);
        ring.addCircle(targetX, targetY, outerRadius, Path.Direction.CW);
        ring.addCircle(targetX, targetY, targetRadius, Path.Direction.CW);
        paint.setColor(OUTER_COLOR);
        canvas.drawPath(ring, paint);
        if (target.tintTarget) {
            Paint tint = new Paint(Paint.ANTI_ALIAS_FLAG);
            tint.setColor(Color.WHITE);
            canvas.drawCircle(targetX, targetY, targetRadius, tint);
        }

        canvas.save();
        canvas.translate(margin, textTop);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + 8 * density);
        description.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dismissed) {
            locateTarget();
            float dx = event.getX() - targetX;
            float dy = event.getY() - targetY;
            if (dx * dx + dy * dy <= targetRadius * targetRadius) {
                listener.onTargetClick(this);
            } else if (target.cancelable) {
                listener.onTargetCancel(this);
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && target.cancelable && !dismissed) {
                listener.onTargetCancel(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hears the user's answer to the tutorial. By default a tap on the target or a cancel
     * dismisses it.
     */
    public static class Listener {

        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
