// Stand-in for MPAndroidChart 3.1: the data sets a LineChart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet set) {
        if (set != null && !dataSets.contains(set)) dataSets.add(set);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void clearValues() {
        dataSets.clear();
    }

    /** Totals are read on demand, so there is nothing to recalculate. */
    public void notifyDataChanged() {
    }

    public int getEntryCount() {
        int n = 0;
        for (LineDataSet set : dataSets) n += set.getEntryCount();
        return n;
    }
}
