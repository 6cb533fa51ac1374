// Stand-in for MPAndroidChart 3.1: the values of one radar polygon and its look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet {
    private final List<RadarEntry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f, highlightCircleInnerRadius = 3f, highlightCircleOuterRadius = 4f;
    private boolean drawHighlightCircle;

    public RadarDataSet(List<RadarEntry> values, String label) {
        this.values = values == null ? new ArrayList<RadarEntry>() : values;
        this.label = label;
    }

    public List<RadarEntry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Highlight circles appear only on a touched value (the charts here take no touch). */
    public void setHighlightCircleInnerRadius(float radius) {
        highlightCircleInnerRadius = radius;
    }

    /**
     * The radii and the circle flag are only stored here, with no getters, while MPAndroidChart's
     * RadarDataSet has getters for them that its renderer reads.
     */
    public void setHighlightCircleOuterRadius(float radius) {
        highlightCircleOuterRadius = radius;
    }

    public void setDrawHighlightCircleEnabled(boolean enabled) {
        drawHighlightCircle = enabled;
    }
}
