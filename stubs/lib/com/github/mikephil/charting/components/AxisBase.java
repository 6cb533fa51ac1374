// Stand-in for MPAndroidChart 3.1: axis settings the chart's onDraw reads.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    boolean drawGridLines = true, drawAxisLine = true, drawLabels = true, granularityEnabled;
    float gridLineWidth = 1f, axisLineWidth = 1f, granularity = 1f;
    int gridColor = Color.GRAY, axisLineColor = Color.GRAY, labelCount = 6;
    boolean forceLabels;
    float[] gridDash;
    ValueFormatter formatter;
    Float axisMinimum, axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        // Only the lower bound of 2 is applied, while MPAndroidChart also caps the count at 25.
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        axisMinimum = null;
    }

    public void resetAxisMaximum() {
        axisMaximum = null;
    }

    // Chart-side read access (package com.github.mikephil.charting.charts)
    public boolean drawGridLines() { return drawGridLines; }
    public boolean drawAxisLine() { return drawAxisLine; }
    public boolean drawLabels() { return drawLabels; }
    public float gridLineWidth() { return gridLineWidth; }
    public float axisLineWidth() { return axisLineWidth; }
    public int gridColor() { return gridColor; }
    public int axisLineColor() { return axisLineColor; }
    public int labelCount() { return labelCount; }
    public float[] gridDash() { return gridDash; }
    public Float axisMinimum() { return axisMinimum; }
    public Float axisMaximum() { return axisMaximum; }

    public String label(float value) {
        if (formatter != null) return formatter.getFormattedValue(value);
        // With no formatter this stub prints a whole number or one decimal, while MPAndroidChart's
        // default formatter takes its decimals from the axis interval.
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
