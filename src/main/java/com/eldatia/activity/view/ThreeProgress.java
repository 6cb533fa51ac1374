/*
 * Draws four concentric open ring gauges, each a gradient arc over a dark track, with its value
 * printed just past the arc's end and a label centred in the ring's open bottom. setProgress
 * stores four values, turns each into a sweep of three degrees per unit and requests a redraw.
 * onDraw then paints the rings one after another, reusing the same paints, RectF and Path for
 * each. The gradients and the centre point are computed on the first draw from the view size at
 * that moment and are kept after that.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.eldatia.activity.util.AppUtils;

public class ThreeProgress extends View {

    private Paint progressPaint;
    private Paint trackPaint;
    private Paint percentPaint;
    private Paint labelPaint;
    /**
     * Raw values from setProgress; onDraw prints each one truncated to an int near the end of its
     * ring's arc.
     */
    private float outerProgress;
    private float secondProgress;
    private float thirdProgress;
    private float innerProgress;
    private RectF bounds = new RectF();
    /**
     * Radii are static, so they are converted to px once when the class loads: 120, 100, 80 and 60
     * dp. With an 8 dp stroke centred on each radius, neighbouring rings leave a 12 dp gap.
     */
    private static final float secondRadius = AppUtils.dpToPxScale(100);
    private static final float outerRadius = AppUtils.dpToPxScale(120);
    private static final float thirdRadius = AppUtils.dpToPxScale(80);
    private static final float innerRadius = AppUtils.dpToPxScale(60);
    /**
     * Sweep angles in degrees, each equal to its progress × 3.
     */
    float secondSweep;
    float outerSweep;
    private int[] innerColors = new int[] {
            Color.parseColor("#FAA2D6"),    // 起始颜色
            Color.parseColor("#FC41B3"),    // 结束颜色
    };

    private int[] thirdColors = new int[] {
            Color.parseColor("#9FDCFF"),    // 起始颜色
            Color.parseColor("#18A9FE"),    // 结束颜色
    };

    private int[] secondColors = new int[] {
            Color.parseColor("#FFE5AE"),    // 起始颜色
            Color.parseColor("#F0A44A"),    // 结束颜色
    };

    private int[] outerColors = new int[] {
            Color.parseColor("#BFFBC3"),     // 起始颜色
            Color.parseColor("#30C03A"),     // 结束颜色
    };

    /**
     * These are built lazily in the first onDraw, because each gradient spans its ring's
     * horizontal diameter around the view centre.
     */
    Shader secondShader;
    Shader thirdShader;
    Shader innerShader;
    Shader outerShader;

    /**
     * Scratch path for the value text, reset after each ring so the arcs do not pile up.
     */
    private Path arcPath = new Path();
    /**
     * Width of one three-character label, used to centre all four labels horizontally.
     */
    private float labelWidth;
    /**
     * These stay 0 until the first onDraw sets them from the view size; later size changes do not
     * update them.
     */
    float centerX;
    float centerY;
    float innerSweep;
    float thirdSweep;

    /**
     * All three constructors repeat the same paint setup, so a change to any paint must be made in
     * each one.
     */
    public ThreeProgress(Context context) {
        super(context);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(AppUtils.dpToPxScale(8));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#0E567E"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(AppUtils.dpToPxScale(8));


        percentPaint = new Paint();
        percentPaint.setTextSize(AppUtils.dpToPxScale(8));
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setTextSize(AppUtils.dpToPxScale(13));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        // The label is measured glyph by glyph and the widths are summed to get the total text
        // width.
        String label = "喜好度";
        float[] widths = new float[label.length()];
        labelPaint.getTextWidths(label, 0, label.length(), widths);
        labelWidth = 0;
        for (float tw : widths) {
            labelWidth += tw;
        }

        centerX = centerY = 0;

    }

    /**
     * Same initialisation as the one-argument constructor.
     */
    public ThreeProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(AppUtils.dpToPxScale(8));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#0E567E"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(AppUtils.dpToPxScale(8));


        percentPaint = new Paint();
        percentPaint.setTextSize(AppUtils.dpToPxScale(8));
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setTextSize(AppUtils.dpToPxScale(13));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        String label = "喜好度";
        float[] widths = new float[label.length()];
        labelPaint.getTextWidths(label, 0, label.length(), widths);
        labelWidth = 0;
        for (float tw : widths) {
            labelWidth += tw;
        }

        centerX = centerY = 0;
    }

    /**
     * Same initialisation as the one-argument constructor.
     */
    public ThreeProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(AppUtils.dpToPxScale(8));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#0E567E"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(AppUtils.dpToPxScale(8));


        percentPaint = new Paint();
        percentPaint.setTextSize(AppUtils.dpToPxScale(8));
        percentPaint.setAntiAlias(true);
        percentPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setTextSize(AppUtils.dpToPxScale(13));
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        String label = "喜好度";
        float[] widths = new float[label.length()];
        labelPaint.getTextWidths(label, 0, label.length(), widths);
        labelWidth = 0;
        for (float tw : widths) {
            labelWidth += tw;
        }

        centerX = centerY = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default measuring only. The rings use fixed radii, so the outer ring spans 248 dp
        // including stroke, whatever size is measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * 获取第二个圆的进度值
     */
    public float getProgress() {
        // This holds the first argument passed to setProgress.
        return secondProgress;
    }
    /**
     * Arguments map to rings by position: the first to the 100 dp ring, the second to 80 dp, the
     * third to 60 dp (innermost) and the fourth to 120 dp (outermost). Each sweep is progress × 3
     * degrees against a 300° track, so 100 fills the track and 40 gives 120°.
     */
    public void setProgress(float progress, float secondProgress, float thirdProgress, float fourProgress) {
        this.secondProgress = progress;
        this.thirdProgress = secondProgress;
        this.innerProgress = thirdProgress;
        this.outerProgress = fourProgress;
        this.secondSweep = progress * 3;
        this.thirdSweep = secondProgress * 3;
        this.innerSweep = thirdProgress * 3;
        this.outerSweep = fourProgress * 3;
        invalidate();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (secondShader == null) {
            // Integer division before the widening to float: a width of 501 gives a centre of 250.
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            // Each gradient runs from the ring's left edge to its right edge; CLAMP holds the end
            // colours beyond those points.
            secondShader = new LinearGradient(centerX - secondRadius, centerY, centerX + secondRadius, centerY, secondColors, null, Shader.TileMode.CLAMP);
            thirdShader = new LinearGradient(centerX - thirdRadius, centerY, centerX + thirdRadius, centerY, thirdColors, null, Shader.TileMode.CLAMP);
            innerShader = new LinearGradient(centerX - innerRadius, centerY, centerX + innerRadius, centerY, innerColors, null, Shader.TileMode.CLAMP);
            outerShader = new LinearGradient(centerX - outerRadius, centerY, centerX + outerRadius, centerY, outerColors, null, Shader.TileMode.CLAMP);
        }
        progressPaint.setShader(secondShader);
        // The value text and label take the end colour of the ring's gradient.
        percentPaint.setColor(secondColors[1]);
        labelPaint.setColor(secondColors[1]);
        bounds.set(centerX - secondRadius, centerY - secondRadius, centerX + secondRadius, centerY + secondRadius);
        // Angles run clockwise from 3 o'clock, so the track starts at 120° (lower left) and ends
        // at 420°, which is 60° (lower right). That leaves a 60° gap at the bottom. With a sweep
        // of 120, the progress arc covers 120°–240° and the track covers the rest, 240°–420°.
        canvas.drawArc(bounds, 120 + secondSweep, 300 - secondSweep, false, trackPaint);
        canvas.drawArc(bounds, 120, secondSweep, false, progressPaint);

         // The value sits on a 10° arc that begins 4° past the progress end and is drawn 10 px off
         // the path, so it moves along with the arc's tip.
         arcPath.addArc(bounds,120 + secondSweep + 4, 10);
         canvas.drawTextOnPath("" + (int)secondProgress, arcPath,0,10, percentPaint);
         // Without this reset, the next ring's addArc would append to this arc and its text would
         // follow the combined path.
         arcPath.reset();

        // The baseline sits at the ring's lowest point, inside the bottom gap, and is centred
        // using the shared label width.
        canvas.drawText("疲劳度", centerX - labelWidth / 2, centerY + secondRadius, labelPaint);


        // The 80 dp ring repeats the same steps with its own gradient and sweep.
        progressPaint.setShader(thirdShader);
        percentPaint.setColor(thirdColors[1]);
        labelPaint.setColor(thirdColors[1]);
        bounds.set(centerX - thirdRadius, centerY - thirdRadius, centerX + thirdRadius, centerY + thirdRadius);
        canvas.drawArc(bounds, 120 + thirdSweep, 300 - thirdSweep, false, trackPaint);
        canvas.drawArc(bounds, 120, thirdSweep, false, progressPaint);

        arcPath.addArc(bounds,120 + thirdSweep + 4, 10);
        canvas.drawTextOnPath("" + (int)thirdProgress, arcPath,0,10, percentPaint);
        arcPath.reset();

        canvas.drawText("专注度", centerX - labelWidth / 2, centerY + thirdRadius, labelPaint);

        // Innermost, 60 dp ring.
        progressPaint.setShader(innerShader);
        percentPaint.setColor(innerColors[1]);
        labelPaint.setColor(innerColors[1]);
        bounds.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
        canvas.drawArc(bounds, 120 + innerSweep, 300 - innerSweep, false, trackPaint);
        canvas.drawArc(bounds, 120, innerSweep, false, progressPaint);

        arcPath.addArc(bounds,120 + innerSweep + 4, 10);
        canvas.drawTextOnPath("" + (int)innerProgress, arcPath,0,10, percentPaint);
        arcPath.reset();

        canvas.drawText("喜好度", centerX - labelWidth / 2, centerY + innerRadius, labelPaint);



        // The outermost 120 dp ring is drawn last, so its text lies on top of anything drawn
        // before it.
        progressPaint.setShader(outerShader);
        percentPaint.setColor(outerColors[1]);
        labelPaint.setColor(outerColors[1]);
        bounds.set(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        canvas.drawArc(bounds, 120 + outerSweep, 300 - outerSweep, false, trackPaint);
        canvas.drawArc(bounds, 120, outerSweep, false, progressPaint);

        arcPath.addArc(bounds,120 + outerSweep + 4, 10);
        canvas.drawTextOnPath("" + (int)outerProgress, arcPath,0,10, percentPaint);
        arcPath.reset();


        canvas.drawText("放松度", centerX - labelWidth / 2, centerY + outerRadius, labelPaint);


    }
}
