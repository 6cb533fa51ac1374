// Stand-in for MPAndroidChart 3.1: a bar data set as BarData and BarChart read it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getValues();

    String getLabel();

    /** Colour of the bar at this index (the colours repeat). */
    int getColor(int index);

    boolean isDrawValuesEnabled();
}
