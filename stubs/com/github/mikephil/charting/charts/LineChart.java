/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. Written
 * from this app's calls: line charts that hold their data and draw it plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A line chart: one line per data set over an x axis and a left (and, when enabled, right) y axis,
 * with a legend of the sets' labels. A tap highlights the nearest entry of a set that allows it and
 * shows the marker there; a tap on the highlighted entry clears it. Dragging or scaling the view is
 * not supported by this stand-in, whatever setDragEnabled / setScaleEnabled say.
 */
public class LineChart extends View {

    /**
     * The description is never drawn in this stub, even while enabled, whereas MPAndroidChart
     * draws its text in the chart's lower right corner.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData data;
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean highlightPerDragEnabled = true;
    private Highlight highlighted;

    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float downX;
    private float downY;
    private boolean moved;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** This stand-in never pans the chart, so there is nothing to turn on or off. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This stand-in never zooms the chart, so there is nothing to turn on or off. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** With true, moving a finger over the chart moves the highlight along. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** Shown instead of the chart while it has no entries. */
    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Sets the axes' ranges from the visible data and the content rectangle from the labels. */
    private void prepare() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0;
            xMax = yMax = 1;
        }
        xAxis.calculate(xMin, xMax);
        axisLeft.calculate(yMin, yMax);
        axisRight.calculate(yMin, yMax);

        float left = yAxisSpace(axisLeft);
        float right = yAxisSpace(axisRight);
        float top = dp(10);
        float bottom = dp(10) + legendHeight();
        if (xAxis.isEnabled()) {
            float labelHeight = textHeight(xAxis.getTextSize()) + dp(5);
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) top += labelHeight;
            else bottom += labelHeight;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float yAxisSpace(YAxis axis) {
        if (!axis.isEnabled() || axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) return dp(10);
        textPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0;
        for (float value : axis.computeLabelValues()) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest + dp(10);
    }

    private float textHeight(float sizeDp) {
        textPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private float legendHeight() {
        float height = 0;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null) height = Math.max(height, Math.max(dp(set.getFormSize()), textHeight(11)));
        }
        return height == 0 ? 0 : height + dp(5);
    }

    private float toPixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    /**
     * Every data set is placed against the left axis here, whereas MPAndroidChart places each set
     * against the axis it depends on, and the right axis takes its own range from those sets.
     */
    private float toPixelY(float y) {
        return content.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        prepare();
        paint.setPathEffect(null);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }
        int saveId = canvas.save();
        canvas.clipRect(content.left - dp(5), content.top - dp(5), content.right + dp(5), content.bottom + dp(5));
        for (ILineDataSet set : data.getDataSets()) {
            if (set.isVisible()) drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveId);
        drawHighlight(canvas);
        drawLegend(canvas);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textY = bottom ? content.bottom + dp(5) - metrics.ascent : content.top - dp(5) - metrics.descent;
        for (float value : xAxis.computeLabelValues()) {
            float x = toPixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawText(xAxis.getFormattedLabel(value), x, textY, textPaint);
        }
        if (xAxis.isDrawAxisLineEnabled()) canvas.drawLine(content.left, lineY, content.right, lineY, paint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float lineX = left ? content.left : content.right;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = left == outside ? lineX - dp(5) : lineX + dp(5);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (float value : axis.computeLabelValues()) {
            float y = content.bottom - (value - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
            if (axis.isDrawGridLinesEnabled()) canvas.drawLine(content.left, y, content.right, y, paint);
            canvas.drawText(axis.getFormattedLabel(value), textX, y - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
        if (axis.isDrawAxisLineEnabled()) canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        path.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
            else path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getCircleColor());
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = toPixelX(e.getX());
            float y = toPixelY(e.getY());
            // Each point is a plain filled circle in this stub, whereas MPAndroidChart's line data
            // sets draw a hole in the middle of each circle by default.
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(formatValue(e.getY()), x, y - dp(set.getCircleRadius() + 3), textPaint);
            }
        }
    }

    private static String formatValue(float value) {
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.valueOf(Math.round(value * 100) / 100f);
    }

    private void drawHighlight(Canvas canvas) {
        if (highlighted == null || highlighted.getDataSetIndex() >= data.getDataSets().size()) return;
        ILineDataSet set = data.getDataSets().get(highlighted.getDataSetIndex());
        float x = toPixelX(highlighted.getX());
        float y = toPixelY(highlighted.getY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.rgb(255, 187, 115));
        paint.setPathEffect(set.getDashPathEffectHighlight());
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setPathEffect(null);
        if (marker != null) marker.draw(canvas, x, y);
    }

    private void drawLegend(Canvas canvas) {
        float rowHeight = legendHeight() - dp(5);
        if (rowHeight <= 0) return;
        float centerY = getHeight() - dp(5) - rowHeight / 2;
        float x = content.left;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(11));
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getFormLineWidth()));
            paint.setColor(set.getColor());
            paint.setPathEffect(set.getFormLineDashEffect());
            // The legend form is always a short line in this stub, whereas MPAndroidChart's legend
            // draws a square by default.
            canvas.drawLine(x, centerY, x + dp(set.getFormSize()), centerY, paint);
            paint.setPathEffect(null);
            x += dp(set.getFormSize()) + dp(5);
            canvas.drawText(set.getLabel(), x, centerY - (metrics.ascent + metrics.descent) / 2, textPaint);
            x += textPaint.measureText(set.getLabel()) + dp(12);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) moved = true;
                if (moved && highlightPerDragEnabled) {
                    Hit hit = nearest(event.getX(), event.getY());
                    if (hit != null) highlight(hit.highlight, hit.entry);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    Hit hit = nearest(event.getX(), event.getY());
                    if (hit == null || hit.highlight.equalTo(highlighted)) highlight(null, null);
                    else highlight(hit.highlight, hit.entry);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static final class Hit {
        Entry entry;
        Highlight highlight;
    }

    /** The entry nearest in x to the touch (then in y) among sets that allow highlighting. */
    private Hit nearest(float touchX, float touchY) {
        prepare();
        Hit best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int index = 0; index < data.getDataSets().size(); index++) {
            ILineDataSet set = data.getDataSets().get(index);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(toPixelX(e.getX()) - touchX);
                float dy = Math.abs(toPixelY(e.getY()) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Hit();
                    best.entry = e;
                    best.highlight = new Highlight(e.getX(), e.getY(), index);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    /** Highlights the entry (null clears) and lets the marker refresh its content for it. */
    private void highlight(Highlight h, Entry e) {
        highlighted = h;
        if (h != null && marker != null) marker.refreshContent(e, h);
        invalidate();
    }
}
