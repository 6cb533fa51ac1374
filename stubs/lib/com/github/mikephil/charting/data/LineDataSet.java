// Stand-in for MPAndroidChart 3.1: one line's entries and its look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private Integer gradientStart, gradientEnd;
    private float lineWidth = 1f, circleRadius = 4f;
    private boolean drawCircles = true, drawValues = true;
    private int chartType;
    private float colorDirection;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setValues(List<Entry> values) {
        this.values = values == null ? new ArrayList<Entry>() : values;
    }

    public List<Entry> getValues() {
        return values;
    }

    public boolean addEntry(Entry e) {
        return values.add(e);
    }

    public int getEntryCount() {
        return values.size();
    }

    /** The min/max getters read the entries directly, so there is nothing to recalculate. */
    public void notifyDataSetChanged() {
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : values) min = Math.min(min, e.getY());
        return values.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : values) max = Math.max(max, e.getY());
        return values.isEmpty() ? 0f : max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** The line is drawn with a vertical gradient from startColor (top) to endColor (bottom). */
    public void setGradientColor(int startColor, int endColor) {
        gradientStart = startColor;
        gradientEnd = endColor;
    }

    public Integer getGradientStart() {
        return gradientStart;
    }

    public Integer getGradientEnd() {
        return gradientEnd;
    }

    /** The kind of chart the set is drawn in: body temperature 1, heart rate 2, EEG 3. */
    public void setChartType(int type) {
        chartType = type;
    }

    /**
     * Points change colour along the gradient: with a direction set, each point takes the gradient's colour at its
     * height (1 runs red to green, -1 the other way, as the gradient's two colours are given).
     */
    public void setColorDirection(float direction) {
        colorDirection = direction;
    }

    public float getColorDirection() {
        return colorDirection;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public String toString() {
        return "LineDataSet, label: " + label + ", entries: " + values.size();
    }
}
