/*
 * Draws a circular progress ring: a full background ring plus an arc proportional to current, read
 * as a percentage, starting from startAngle. setCurrent sets the value directly, while animateTo
 * drives it up from 0 with a ValueAnimator, calling setCurrent and the optional
 * OnAnimProgressListener once per distinct integer. The width and color setters change the paints
 * that onDraw uses, and the view measures itself square.
 */
package com.eldatia.activity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircleProgressView extends View {

    /**
     * 默认宽度
     */
    private static final float DEFAULT_PROGRESS_WIDTH = 5;

    /**
     * 默认描边颜色
     */
    private static final int DEFAULT_PROGRESS_COLOR = Color.RED;

    /**
     * 背景画笔
     */
    private Paint bgPaint;

    /**
     * 进度画笔
     */
    private Paint progressPaint;


    /**
     * 实际宽度
     */
    private float strokeWidth;

    /**
     * 描边颜色
     */
    private int progressColor = DEFAULT_PROGRESS_COLOR;

    /**
     * 起点位置
     */
    private int startPosition = 2;

    /**
     * 起点角度
     */
    private float startAngle;

    /**
     * Percentage: 100 sweeps the full ring.
     */
    private int current;

    private ValueAnimator animator;
    /**
     * Kept across animateTo calls, so a first frame equal to the last reported value is not
     * reported again.
     */
    private int lastValue = -1;
    private OnAnimProgressListener progressListener;

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setmProgressWidth(float mProgressWidth) {
        this.strokeWidth = mProgressWidth;
        bgPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setmProgressColor(int mProgressColor) {
        this.progressColor = mProgressColor;
    }

    private void init(Context context, AttributeSet attrs) {
        // Default stroke is 5dp converted with this class's dpToPx.
        strokeWidth = dpToPx(context, DEFAULT_PROGRESS_WIDTH);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.parseColor("#061A40"));
        bgPaint.setStrokeCap(Paint.Cap.SQUARE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        // startPosition is only set where it is declared, so startAngle is −90. Android measures
        // angles clockwise from 3 o'clock, so −90 is the top; 1, 3 and 4 would mean left, right
        // and bottom.
        if (startPosition == 1) {
            startAngle = -180;
        } else if (startPosition == 2) {
            startAngle = -90;
        } else if (startPosition == 3) {
            startAngle = 0;
        } else if (startPosition == 4) {
            startAngle = 90;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller of the two spec sizes, whatever the spec mode.
        int size = (widthSize >= heightSize) ? heightSize : widthSize;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is reapplied on every draw, so setmProgressColor, which does not invalidate,
        // takes effect on the next redraw.
        progressPaint.setColor(progressColor);
        // The oval is inset by half the stroke so the stroke, centered on it, stays inside the
        // view.
        RectF mOval = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(mOval, 0, 360, false, bgPaint);
        // The arithmetic is done in int before conversion: 33 gives 11880/100 = 118, not 118.8.
        // Values of 100 or more give a sweep of at least 360, which drawArc draws as a full ring.
        float sweep = current * 360 / 100;
        canvas.drawArc(mOval, startAngle, sweep, false, progressPaint);
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public void animateTo(int value, int duration) {
        // The running animation is cancelled so two animators do not both set current.
        if (animator != null) {
            animator.cancel();
        }
        // Always counts up from 0, not from the present value of current.
        animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Integer animated values repeat over consecutive frames; the check calls
                // setCurrent and the listener once per value.
                if (lastValue != value) {
                    lastValue = value;
                    setCurrent(value);
                    if (progressListener != null) {
                        progressListener.onProgress(value);
                    }
                }
            }
        });
        animator.start();
    }

    public void setOnAnimProgressListener(OnAnimProgressListener listener) {
        progressListener = listener;
    }

    public interface OnAnimProgressListener {
        void onProgress(int progress);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 5dp at
        // density 2.75 gives 14.25, which becomes 14.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
