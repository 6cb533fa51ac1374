// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): draws each LineDataSet as a polyline (one colour or
// a vertical gradient), with optional circles, entry icons and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends BarLineChartBase {
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected List<float[]> points() {
        List<float[]> list = new ArrayList<>();
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) list.add(new float[]{e.getX(), e.getY()});
            }
        }
        return list;
    }

    @Override
    protected void legendEntries(List<String> labels, List<Integer> colors) {
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF area, float xMin, float xMax, float yMin, float yMax) {
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float px = area.left + (e.getX() - xMin) / (xMax - xMin) * area.width();
                float py = area.bottom - (e.getY() - yMin) / (yMax - yMin) * area.height();
                if (first) path.moveTo(px, py); else path.lineTo(px, py);
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            if (set.getGradientStart() != null) {
                paint.setShader(new LinearGradient(0, area.top, 0, area.bottom, set.getGradientStart(), set.getGradientEnd(), Shader.TileMode.CLAMP));
            }
            canvas.drawPath(path, paint);
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getValues()) {
                float px = area.left + (e.getX() - xMin) / (xMax - xMin) * area.width();
                float py = area.bottom - (e.getY() - yMin) / (yMax - yMin) * area.height();
                if (set.getColorDirection() != 0 && set.getGradientStart() != null) {
                    paint.setColor((Integer) new android.animation.ArgbEvaluator().evaluate(Math.max(0f, Math.min(1f, (py - area.top) / area.height())),
                            set.getGradientStart(), set.getGradientEnd()));
                }
                // Circles are filled in the line's colour with no hole; the library uses the set's
                // circle colours and draws a hole by default.
                if (set.isDrawCirclesEnabled() && set.getCircleRadius() > 0) {
                    canvas.drawCircle(px, py, set.getCircleRadius() * density, paint);
                }
                Drawable icon = e.getIcon();
                if (icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (8 * density);
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (8 * density);
                    icon.setBounds((int) px - w / 2, (int) py - h / 2, (int) px + w / 2, (int) py + h / 2);
                    icon.draw(canvas);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setTextSize(9 * density);
                    // Values are drawn in the line or gradient colour, not in the set's value text
                    // colour as the library does.
                    canvas.drawText(axisLeft.label(e.getY()), px, py - 4 * density, paint);
                }
            }
        }

    }
}
