// Stand-in for MPAndroidChart 3.1: bars with one colour each (the list repeats).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> values;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private boolean drawValues = true, highlightEnabled = true;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values == null ? new ArrayList<BarEntry>() : values;
        this.label = label;
    }

    @Override
    public List<BarEntry> getValues() {
        return values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * An empty array is ignored here and the earlier colours stay; MPAndroidChart takes the empty
     * list, and getColor then divides by zero.
     */
    public void setColors(int... colors) {
        if (colors.length > 0) this.colors = colors;
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }
}
