/*
 * Turns touches into a string of point digits. On DOWN and MOVE, a position inside a point's
 * circle appends that digit once. On UP, finish judges the string, sets the result colour, tells
 * the listener and posts clear to wipe it after CLEAR_DELAY_MS. onDraw reads pattern, drawing, the
 * finger position and resultColor, so every change to them is followed by invalidate. All geometry
 * comes from the view's smaller side split into 3 cells.
 */
package cn.quatarex.library.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3 x 3 grid of points to draw an unlock pattern on. The points are numbered '0' to '8' row by
 * row, so a pattern is a string such as "0148". When the finger lifts, the listener hears whether
 * the pattern was right and the pattern itself: with a key set, right means equal to the key;
 * without one, right means at least the limit number of points.
 */
public class GestureLockView extends View {

    private static final int COLOR_IDLE = 0xFFBDBDBD;
    private static final int COLOR_RIGHT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;
    private static final long CLEAR_DELAY_MS = 600;

    /**
     * One Paint serves every shape, so style, width and colour are set again before each kind of
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Digits in the order touched, each at most once.
     */
    private final StringBuilder pattern = new StringBuilder();
    /**
     * A null key switches judging to the limitNum rule.
     */
    private String key;
    /**
     * Starts at 0, so without a key or a limit any pattern of one point or more is right; an empty
     * one never reaches the judgement.
     */
    private int limitNum;
    private OnGestureFinishListener listener;

    /**
     * The latest touch position, used for the line that trails the finger.
     */
    private float fingerX;
    private float fingerY;
    private boolean drawing;
    /**
     * The colour of the finished pattern; clear sets it back to COLOR_RIGHT.
     */
    private int resultColor = COLOR_RIGHT;

    /**
     * Also run directly on DOWN and CANCEL, not only after the delay.
     */
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            pattern.setLength(0);
            resultColor = COLOR_RIGHT;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The pattern the next drawings are judged against.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The fewest points a pattern needs when no key is set.
     */
    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square of the smaller offered size; getDefaultSize returns the spec size
        // for EXACTLY and AT_MOST, so wrap_content fills the space it is given.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (size == 0) {
            // Only an UNSPECIFIED spec with no minimum gives 0; the fallback is 240 dp, which is
            // 480 px at density 2.
            size = (int) (240 * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // A 300 x 360 view gets cells of 100 px, and the bottom 60 px hold no points.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Point 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so with 100 px cells its centre is (250,
        // 150).
        return cellSize() * (point % 3 + 0.5f);
    }

    private float centerY(int point) {
        return cellSize() * (point / 3 + 0.5f);
    }

    /**
     * The point whose circle holds (x, y), or -1.
     */
    private int pointAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) {
            return -1;
        }
        // The int cast truncates toward zero, so x = -10 still gives column 0; the circle test
        // below rejects it, since it lies 60 px from the centre.
        int column = (int) (x / cell);
        int row = (int) (y / cell);
        if (column < 0 || column > 2 || row < 0 || row > 2) {
            return -1;
        }
        int point = row * 3 + column;
        float dx = x - centerX(point);
        float dy = y - centerY(point);
        // The hit radius is 0.35 of a cell, wider than the 0.3 ring drawn. With 100 px cells, a
        // touch at (260, 140) is 10 px off each way from point 5's centre, and 200 <= 1225 counts
        // it.
        float radius = cell * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? point : -1;
    }

    private void addPointAt(float x, float y) {
        int point = pointAt(x, y);
        if (point >= 0) {
            char digit = (char) ('0' + point);
            // A point already in the pattern is ignored. Points between two hits are not filled
            // in: a jump from 0 to 2 adds 1 only if the finger crosses 1's circle.
            if (pattern.indexOf(String.valueOf(digit)) < 0) {
                pattern.append(digit);
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false while disabled lets the touch go to other views.
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                // A pending clear from the last result is cancelled and run at once, so the old
                // pattern is gone before the new one starts.
                clear.run();
                drawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the MOVE events while a pattern is
                    // drawn.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addPointAt(fingerX, fingerY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPointAt(fingerX, fingerY);
                    // The view is redrawn even with no new point, so the trailing line follows the
                    // finger.
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finish();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled gesture wipes the pattern without telling the listener.
                clear.run();
                return true;
            default:
                return true;
        }
    }

    private void finish() {
        // An empty drawing tells the listener nothing; the redraw only removes the trailing line.
        if (pattern.length() == 0) {
            invalidate();
            return;
        }
        String drawn = pattern.toString();
        // With key "0148", "0148" is right and "014" is wrong. Without a key and with limit 4,
        // "0124" is right and "012" is wrong.
        boolean right = key != null ? key.equals(drawn) : drawn.length() >= limitNum;
        resultColor = right ? COLOR_RIGHT : COLOR_WRONG;
        invalidate();
        // The result colour shows until clear runs; a new DOWN before then wipes it at once.
        postDelayed(clear, CLEAR_DELAY_MS);
        if (listener != null) {
            listener.onGestureFinish(right, drawn);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending clear keeps it from running after the view has left the window.
        removeCallbacks(clear);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        // Lines show the right colour while the finger is down and the judged colour after it
        // lifts.
        int lineColor = drawing ? COLOR_RIGHT : resultColor;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell * 0.05f);
        paint.setColor(lineColor);
        for (int i = 1; i < pattern.length(); i++) {
            // Digit characters become point indices: '4' - '0' gives 4.
            int from = pattern.charAt(i - 1) - '0';
            int to = pattern.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        if (drawing && pattern.length() > 0) {
            int last = pattern.charAt(pattern.length() - 1) - '0';
            // The trailing line from the last point to the finger is drawn only while drawing.
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }

        for (int point = 0; point < 9; point++) {
            boolean selected = pattern.indexOf(String.valueOf((char) ('0' + point))) >= 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell * 0.03f);
            paint.setColor(selected ? lineColor : COLOR_IDLE);
            canvas.drawCircle(centerX(point), centerY(point), cell * 0.3f, paint);
            // Selected points get a filled dot, a third of the ring's radius, in the line colour;
            // the others keep only the idle ring.
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(point), centerY(point), cell * 0.1f, paint);
            }
        }
    }

    /**
     * Hears each finished drawing: whether it was right, and the pattern of digits '0' to '8'.
     */
    public interface OnGestureFinishListener {
        void onGestureFinish(boolean matched, String pattern);
    }
}
