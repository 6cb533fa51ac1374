// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): draws each bar from 0 up to its value, centred on
// its x, BarData's width wide, in its data set's colour.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends BarLineChartBase {
    private BarData data;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected List<float[]> points() {
        List<float[]> list = new ArrayList<>();
        if (data != null) {
            float half = data.getBarWidth() / 2;
            for (IBarDataSet set : data.getDataSets()) {
                for (BarEntry e : set.getValues()) {
                    // Both bar edges enter the x range, so bars always fit whole, as the library
                    // does only after setFitBars(true).
                    list.add(new float[]{e.getX() - half, Math.min(0f, e.getY())});
                    list.add(new float[]{e.getX() + half, Math.max(0f, e.getY())});
                }
            }
        }
        return list;
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        if (data == null) return;
        for (IBarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            // Only the first colour reaches the legend; the library draws one form for each colour
            // of the set before its label.
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float xMin, float xMax, float yMin, float yMax) {
        if (data == null) return;
        float half = data.getBarWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * density);
        for (IBarDataSet set : data.getDataSets()) {
            List<BarEntry> values = set.getValues();
            for (int i = 0; i < values.size(); i++) {
                BarEntry e = values.get(i);
                float l = area.left + (e.getX() - half - xMin) / (xMax - xMin) * area.width();
                float r = area.left + (e.getX() + half - xMin) / (xMax - xMin) * area.width();
                float zero = area.bottom - (Math.max(yMin, 0f) - yMin) / (yMax - yMin) * area.height();
                float top = area.bottom - (e.getY() - yMin) / (yMax - yMin) * area.height();
                paint.setColor(set.getColor(i));
                canvas.drawRect(l, Math.min(top, zero), r, Math.max(top, zero), paint);
                if (set.isDrawValuesEnabled()) canvas.drawText(axisLeft.label(e.getY()), (l + r) / 2, top - 3 * density, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
