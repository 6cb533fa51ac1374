// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): one spoke per value round the centre, the web
// (spokes and rings) optional, each data set drawn as a closed polygon scaled to the y axis range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.List;

public class RadarChart extends Chart {
    private final YAxis yAxis = new YAxis();
    private RadarData data;
    private int webColor = Color.rgb(122, 122, 122);
    private float webLineWidth = 2.5f;
    private boolean drawWeb = true;

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() { return yAxis; }
    public void setWebColor(int color) { webColor = color; }
    public void setWebLineWidth(float width) { webLineWidth = width; }
    public void setDrawWeb(boolean enabled) { drawWeb = enabled; }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        if (data == null) return;
        for (RadarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int spokes = 0;
        float max = 0f;
        if (data != null) {
            for (RadarDataSet set : data.getDataSets()) {
                spokes = Math.max(spokes, set.getValues().size());
                for (int i = 0; i < set.getValues().size(); i++) max = Math.max(max, set.getValues().get(i).getY());
            }
        }
        float yMin = yAxis.axisMinimum() != null ? yAxis.axisMinimum() : 0f;
        float yMax = yAxis.axisMaximum() != null ? yAxis.axisMaximum() : max;
        // With fewer than three values only the legend is drawn, while MPAndroidChart's RadarChart
        // still draws a web and a polygon for two values.
        if (spokes < 3 || yMax <= yMin) {
            drawLegend(canvas);
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - 12 * density;
        paint.setPathEffect(null);
        if (drawWeb) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(webColor);
            paint.setStrokeWidth(webLineWidth * density);
            for (int i = 0; i < spokes; i++) {
                double a = Math.PI * 2 * i / spokes - Math.PI / 2;
                canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius, paint);
            }
            // Spokes and rings share one web colour and width, whereas MPAndroidChart draws rings
            // with their own inner colour and width.
            for (int ring = 1; ring <= yAxis.labelCount(); ring++) canvas.drawPath(polygon(cx, cy, radius * ring / yAxis.labelCount(), spokes, null, 0, 1), paint);
        }
        for (RadarDataSet set : data.getDataSets()) {
            float[] v = new float[spokes];
            for (int i = 0; i < set.getValues().size(); i++) v[i] = set.getValues().get(i).getY();
            Path p = polygon(cx, cy, radius, spokes, v, yMin, yMax);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(p, paint);
        }
        drawLegend(canvas);
    }

    /** Closed path through one point per spoke: values scaled from [min, max] to [0, radius], or the full radius. */
    private Path polygon(float cx, float cy, float radius, int spokes, float[] values, float min, float max) {
        Path p = new Path();
        for (int i = 0; i < spokes; i++) {
            double a = Math.PI * 2 * i / spokes - Math.PI / 2;
            // Values are clamped to the outer ring here, while MPAndroidChart scales from the axis
            // minimum without clamping, so a value past the maximum reaches beyond the web.
            float r = values == null ? radius : radius * Math.max(0f, Math.min(1f, (values[i] - min) / (max - min)));
            float x = cx + (float) Math.cos(a) * r, y = cy + (float) Math.sin(a) * r;
            if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
        }
        p.close();
        return p;
    }
}
