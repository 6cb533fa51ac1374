/*
 * Draws two concentric rings centered in the view, both in the same dark blue: a dashed ring and a
 * thicker solid ring inset 30 px per side. onMeasure resolves each dimension against the suggested
 * minimum and stores width and height. onDraw uses those fields to compute one shared radius, then
 * draws the dashed ring and then the solid one. setCallBack stores a CallBack, an interface that
 * declares no methods.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MoonView extends View {
    private Paint dashPaint;
    private Paint outerPaint;
    private int color = 0xff104880;
    private float radius;
    /**
     * Stroke width of the dashed ring; it is also added to each side of both ovals' bounds.
     */
    private float strokeWidth = 3;
    private int height;
    private int width;
    private float centerX, centerY;

    private CallBack callBack;
    private RectF arcRect;

    public MoonView(Context context) {
        super(context);
        initPaints();
    }

    public MoonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MoonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        //创建虚线画笔
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(color);
        dashPaint.setStrokeWidth(strokeWidth);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        // Repeats 3 px drawn and 7 px skipped, starting at phase 0.
        float[] dashPairs = new float[]{3, 7};
        DashPathEffect dashPathEffect = new DashPathEffect(dashPairs, 0);
        dashPaint.setPathEffect(dashPathEffect);

        //创建实线圆弧画笔
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setColor(color);
        // The solid ring's stroke is 6 px, twice the dashed one.
        outerPaint.setStrokeWidth(6);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultWidth = getSuggestedMinimumWidth();
        int defaultHeight = getSuggestedMinimumHeight();
        // onDraw reads the width and height stored here, so drawing depends on an earlier measure
        // pass.
        width = resolveWidth(defaultWidth, widthMeasureSpec);
        height = resolveHeight(defaultHeight, heightMeasureSpec);
        // Integer division happens before widening to float, so odd sizes truncate, e.g. a width
        // of 201 gives 100.
        centerX = width / 2;
        centerY = height / 2;
        setMeasuredDimension(width, height);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int resolveWidth(int defaultWidth, int widthMeasureSpec) {
        int resultWidth;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                resultWidth = widthSize;
                break;
            // AT_MOST takes the smaller of the suggested minimum and the offered size, so a size
            // bounded only by the parent resolves to the minimum; UNSPECIFIED takes the larger of
            // the two.
            case MeasureSpec.AT_MOST:
                resultWidth = Math.min(defaultWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                resultWidth = Math.max(defaultWidth, widthSize);
                break;
            default:
                resultWidth = defaultWidth;
                break;
        }
        return resultWidth;
    }

    private int resolveHeight(int defaultHeight, int heightMeasureSpec) {

        int resultHeight;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                resultHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // Applies the same three mode rules as resolveWidth to the height.
                resultHeight = Math.min(defaultHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                resultHeight = Math.max(defaultHeight, heightSize);
                break;
            default:
                resultHeight = defaultHeight;
                break;
        }
        return resultHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw from the measured size. Example for 200 × 300: (200 − 3) / 2 −
        // 15 = 83.5.
        radius = (Math.min(width, height) - strokeWidth) / 2 - 15;


        drawDashArc(canvas);

        drawOuterArc(canvas);

    }

    private void drawOuterArc(Canvas canvas) {
        // The half-side is radius + strokeWidth − 30, which is 56.5 around (100,150) in the
        // example; it stays positive only while the smaller dimension exceeds 87 px.
        RectF outerOval = new RectF(
                width / 2 - strokeWidth - radius + 30,
                height / 2 - strokeWidth - radius + 30,
                width / 2 + strokeWidth + radius - 30,
                height / 2 + strokeWidth + radius - 30);
        // A start angle of 360 with a sweep of 360 draws a full closed circle, and useCenter false
        // keeps it an outline with no wedge to the center.
        canvas.drawArc(outerOval, 360, 360, false, outerPaint);
    }

    private void drawDashArc(Canvas canvas) {
        //虚线圆弧区域
        arcRect = new RectF(
                width / 2 - strokeWidth - radius,
                height / 2 - strokeWidth - radius,
                width / 2 + strokeWidth + radius,
                height / 2 + strokeWidth + radius);
        canvas.drawArc(arcRect, 360, 360, false, dashPaint);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
    }
}
