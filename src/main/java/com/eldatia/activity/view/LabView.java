/*
 * Draws a row of X-axis tick labels for a chart area. onLayout derives the area's edges from the
 * padding plus multiples of a fixed unit, and onDraw places each label two tick widths further
 * right than the one before. setLabelXStrs replaces the labels and requests a redraw. When no
 * labels are set, the digits 0 to 8 are drawn instead.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class LabView extends View {
    /**
     * Raw pixel value, not scaled by screen density; every margin below is a multiple of it.
     */
    private float unit = 30;//基准值
    private float startX, endX;//X轴左右两边位置
    Paint paint;

    private String[] labelXStrs;//X轴刻度文字

    private float baseY, topY;//坐标轴上下位置

    public LabView(Context context) {
        super(context);
        initPaint();
    }

    public LabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#98BFD8"));//设置画笔颜色
        paint.setTextSize(dp2px(8));//设置字体大小
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setStrokeCap(Paint.Cap.ROUND);//设置线冒样式
        paint.setDither(true);//主要设置风景图的时候图片的渐变色平滑，不至于太生硬
        paint.setStrokeWidth(dp2px(1));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The margins are 3 units on the left, 2 on the right, 3 above the bottom padding and
            // 4 below the top padding, recomputed only when the bounds change.
            startX = getPaddingLeft() + unit * 3;
            endX = getMeasuredWidth() - getPaddingRight() - unit * 2;
            baseY = getMeasuredHeight() - getPaddingBottom() - unit * 3;
            topY = getPaddingTop() + unit * 4;
        }
    }

    /**
     * 设置X轴坐标
     */
    public void setLabelXStrs(String[] labelXStrs) {
        this.labelXStrs = labelXStrs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabels(canvas);
    }

    /**
     * 画文字
     */
    private void drawLabels(Canvas canvas) {
        float dx = getDx();
        // Each label is right-aligned at startX + 2i·dx, so it ends at its tick. Example: a width
        // of 600 with no padding gives startX 90, endX 540 and dx 28.125, so label i ends at 90 +
        // 56.25i and the ninth default label (i = 8) ends exactly at endX. Arrays longer than nine
        // labels run past endX.
        if (labelXStrs == null || labelXStrs.length == 0) {
            for (int i = 0; i < 9; i++) {
                // The baseline sits two units below the axis line baseY.
                canvas.drawText(String.valueOf(i),
                        startX + (i + i) * dx,
                        baseY + unit * 2, paint);
            }
        } else {
            for (int i = 0; i < labelXStrs.length; i++) {
                canvas.drawText(labelXStrs[i],
                        startX + (i + i) * dx,
                        baseY + unit * 2, paint);
            }
        }
    }

    /**
     * 每个刻度的宽度
     */
    private float getDx() {
        // Splits the axis into 16 ticks, so nine labels placed two ticks apart span it exactly.
        return (endX - startX) / 16;
    }

    protected int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 8 dp at density 2.75
        // gives 22.5, cast to 22; the density comes from the system resources, not this view's
        // context.
        return (int) (dpValue * scale + 0.5f);
    }
}
