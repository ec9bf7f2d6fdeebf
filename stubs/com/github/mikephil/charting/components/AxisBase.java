/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. Written
 * from this app's calls: line charts that hold their data and draw it plainly.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** What the x and y axes share: range, labels, text, grid and axis line. Sizes are in dp. */
public abstract class AxisBase {

    private static final int LABEL_COUNT = 6;

    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor = 0xFF000000;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;
    private IAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextSize(float size) {
        textSize = Math.max(6f, Math.min(24f, size));
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Takes the range from the data where no bound was set, and keeps it from being empty.
     */
    public void calculate(float dataMin, float dataMax) {
        // Both axes take the exact data range here, whereas MPAndroidChart's YAxis also pads the
        // range by default with 10% of it above and below.
        if (!customAxisMin) axisMinimum = dataMin;
        if (!customAxisMax) axisMaximum = dataMax;
        // An empty range grows by 1 on one side only here, whereas MPAndroidChart's calculate
        // widens it by 1 on both sides.
        if (axisMaximum == axisMinimum) {
            if (!customAxisMax) axisMaximum += 1f;
            else axisMinimum -= 1f;
        }
    }

    /** The values that get a label: about six, on a round step no smaller than the granularity. */
    public float[] computeLabelValues() {
        float range = Math.abs(axisMaximum - axisMinimum);
        double interval = roundInterval(range / (LABEL_COUNT - 1));
        if (granularityEnabled && interval < granularity) interval = granularity;
        float low = Math.min(axisMinimum, axisMaximum);
        float high = Math.max(axisMinimum, axisMaximum);
        double first = Math.ceil(low / interval) * interval;
        int count = 0;
        for (double v = first; v <= high + interval * 1e-3; v += interval) count++;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = (float) (first + i * interval);
        return values;
    }

    private static double roundInterval(double raw) {
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10;
        return step * magnitude;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        if (value == Math.rint(value)) return String.valueOf((long) value);
        return String.valueOf(Math.round(value * 100) / 100f);
    }
}
