// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): a chart with x axis and left/right y axes; draws
// grid background, grid lines, axis labels and border plainly, then the subclass's data inside.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class BarLineChartBase extends Chart {
    protected final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    /**
     * These switches are stored only; the stub handles no touches, so unlike the library the chart
     * never pinch-zooms, scales or drags.
     */
    private boolean pinchZoom, scaleXEnabled = true, scaleYEnabled = true;
    private boolean drawGridBackground, drawBorders;
    private int gridBackgroundColor = 0xFFF0F0F0, borderColor = 0xFF000000;
    private float borderWidth = 1f, visibleXRangeMaximum = Float.MAX_VALUE, viewLeftX = Float.NaN;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setGridBackgroundColor(int color) { gridBackgroundColor = color; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setBorderColor(int color) { borderColor = color; }
    public void setBorderWidth(float width) { borderWidth = width; }

    /** At most this many x units are shown; moveViewTo picks which. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Moves the left edge of the view to xValue (kept inside the data). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // yValue and axis are ignored; the library also centres the viewport on yValue.
        viewLeftX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = Float.MAX_VALUE, dataYMax = -Float.MAX_VALUE;
        for (float[] p : points()) {
            dataXMin = Math.min(dataXMin, p[0]);
            dataXMax = Math.max(dataXMax, p[0]);
            dataYMin = Math.min(dataYMin, p[1]);
            dataYMax = Math.max(dataYMax, p[1]);
        }
        if (dataXMin > dataXMax) { dataXMin = 0; dataXMax = 1; dataYMin = 0; dataYMax = 1; }
        float xMin = xAxis.axisMinimum() != null ? xAxis.axisMinimum() : dataXMin;
        float xMax = xAxis.axisMaximum() != null ? xAxis.axisMaximum() : dataXMax;
        // The library zooms and lets the user scroll; this stub just crops the x range: data
        // 0..30, maximum 7 and viewLeftX 28 give left = min(28, 23) = 23, showing 23..30.
        if (xMax - xMin > visibleXRangeMaximum) {
            float left = Float.isNaN(viewLeftX) ? xMin : Math.max(xMin, Math.min(viewLeftX, xMax - visibleXRangeMaximum));
            xMin = left;
            xMax = left + visibleXRangeMaximum;
        }
        // No 10% space is added above or below the data, unlike the library's YAxis defaults.
        float yMin = axisLeft.axisMinimum() != null ? axisLeft.axisMinimum() : dataYMin;
        float yMax = axisLeft.axisMaximum() != null ? axisLeft.axisMaximum() : dataYMax;
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) { yMin -= 1; yMax += 1; }

        float text = Math.max(xAxis.getTextSize(), axisLeft.getTextSize()) * density;
        boolean yLabels = axisLeft.isEnabled() && axisLeft.drawLabels();
        boolean xLabels = xAxis.isEnabled() && xAxis.drawLabels();
        paint.setTextSize(axisLeft.getTextSize() * density);
        float left = getPaddingLeft() + (yLabels ? paint.measureText(axisLeft.label(yMax)) + 6 * density : 4 * density);
        float top = getPaddingTop() + text / 2 + 2 * density;
        float right = getWidth() - getPaddingRight() - 4 * density;
        float bottom = getHeight() - getPaddingBottom() - (xLabels ? text + 6 * density : 4 * density);
        if (right <= left || bottom <= top) return;
        RectF area = new RectF(left, top, right, bottom);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(area, paint);
        }
        // axisRight is never drawn and the y range follows axisLeft alone, while the library also
        // draws an enabled right axis.
        drawAxis(canvas, axisLeft, area, yMin, yMax, false);
        drawAxis(canvas, xAxis, area, xMin, xMax, true);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(borderColor);
            paint.setStrokeWidth(borderWidth * density);
            canvas.drawRect(area, paint);
        }
        canvas.save();
        canvas.clipRect(area.left - 10 * density, area.top - 10 * density, area.right + 10 * density, area.bottom + 10 * density);
        drawData(canvas, area, xMin, xMax, yMin, yMax);
        canvas.restore();
        drawLegend(canvas);
    }

    /** Entries as {x, y} pairs, for the axis ranges. */
    protected abstract List<float[]> points();

    protected abstract void drawData(Canvas canvas, RectF area, float xMin, float xMax, float yMin, float yMax);

    /** Grid lines, axis line and labels of one axis: labelCount values spread evenly from min to max (a bar chart's x: one a bar). */
    private void drawAxis(Canvas canvas, AxisBase axis, RectF area, float min, float max, boolean isX) {
        if (!axis.isEnabled()) return;
        int count = axis.labelCount();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(axis.gridLineWidth() * density);
        paint.setColor(axis.gridColor());
        float[] dash = axis.gridDash();
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dash[2]));
        // a bar chart's x labels stand each under its bar, at the whole-number x values
        boolean underBars = isX && this instanceof BarChart;
        if (underBars) count = (int) (Math.floor(max) - Math.ceil(min)) + 1;
        for (int i = 0; i < count; i++) {
            // Values are spread evenly from min to max, not rounded to the tidy intervals the
            // library computes.
            float value = underBars ? (float) Math.ceil(min) + i : min + (max - min) * i / (count - 1);
            float f = (value - min) / (max - min);
            float p = isX ? area.left + f * area.width() : area.bottom - f * area.height();
            if (axis.drawGridLines()) {
                if (isX) canvas.drawLine(p, area.top, p, area.bottom, paint);
                else canvas.drawLine(area.left, p, area.right, p, paint);
            }
            if (axis.drawLabels()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(axis.getTextSize() * density);
                String label = axis.label(value);
                if (isX) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p, area.bottom + paint.getTextSize() + 2 * density, paint);
                } else {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, area.left - 3 * density, p + paint.getTextSize() / 3, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(axis.gridColor());
                paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dash[2]));
            }
        }
        if (axis.drawAxisLine()) {
            paint.setPathEffect(null);
            paint.setColor(axis.axisLineColor());
            paint.setStrokeWidth(axis.axisLineWidth() * density);
            if (isX) canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
            else canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
    }
}
