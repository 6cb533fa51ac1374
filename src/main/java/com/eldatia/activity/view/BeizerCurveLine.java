/*
 * Custom chart view that draws a title, horizontal grid lines, x-axis ticks and labels, and a
 * smoothed curve through int values scaled against maxValue. Layout fixes the chart box. start()
 * then builds the curve path once and either animates progress from 0 to 1 or sets it straight to
 * 1, and onDraw draws only the share of the path that progress allows. setMaxY must be given a
 * non-zero value before values are drawn, and start needs the laid-out box because buildCurve
 * reads it. Taps in the top-right corner report the index given to setOnClickListener to an
 * IndexListener.
 */
package com.eldatia.activity.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.eldatia.activity.R;
import com.eldatia.activity.util.callback.IndexListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:贝塞尔曲线图
 */

public class BeizerCurveLine extends BaseChart {
    /*********
     * STYLE
     ***********/
    private float spacing = 30;  // 上左右空出部分距离
    /**
     * Number of equal horizontal bands. The grid draws yDivisions + 1 lines, so yLabels needs at
     * least that many entries.
     */
    private int yDivisions = 5;        // y轴上的区域划分块数（如果需要修改则自行添加逻辑）
    private String[] yLabels;          // y轴上标签
    private String[] xLabels;          // x轴上标签
    private int tickSpacing = 4;
    private long animDuration;   //动画时长

    private String title, subtitle;     //标题 副标题
    /**
     * The value that maps to chartTop. Each unit is (chartBottom - chartTop) / maxValue pixels: a
     * 500 px box with maxValue 100 gives 5 px per unit.
     */
    private float maxValue;               // maxY值
    private int colorRes;

    /***************
     * DRAWING PROPERTIES
     ************/
    private float chartTop;                    //画表的范围
    /**
     * Edges of the chart box in view pixels, set in onLayout; all drawing coordinates are offsets
     * from these edges.
     */
    private float chartBottom;
    private float chartRight;
    private float chartLeft;

    private Paint textPaint;
    private Paint basePaint;
    private Paint gridPaint;
    private Paint pointPaint;
    private Paint curvePaint;
    private Paint labelPaint;
    private Paint fillPaint;
    private ValueAnimator animator;

    /**
     * Rebuilt on every drawCurve pass to measure the path being drawn.
     */
    private PathMeasure pathMeasure;
    private float pathLength;
    /**
     * Holds the single path from buildCurve; stays null until start() has built it.
     */
    private List<Path> curvePaths;     //用于承接曲线的集合

    private boolean showYAxis;          //设置是否显示y轴
    private boolean showXTicks;         //设置是否显示x轴标示

    private IndexListener clickListener;  // 点击监听回调
    private boolean clickable;
    /**
     * Handed back unchanged to clickListener on a corner tap.
     */
    private int clickIndex;

    private boolean animate;            // 是否进行动画效果

    /*****************
     * DATA
     ******************/
    private int[] values;               // 填充数据
    /**
     * Fraction from 0 to 1 of the curve length that is drawn, counted back from the path's end,
     * which is its leftmost point.
     */
    private float progress;             // 动画过程进度值

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();

    /**
     * CONSTRUCTION
     **/

    public BeizerCurveLine(Context context) {
        super(context);
    }

    public BeizerCurveLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BeizerCurveLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the BaseChart constructor before this class's field initializers, so it only sets
     * fields that have no initializer. With null attrs, animate, clickable, showYAxis and
     * showXTicks stay false and animDuration stays 0. A view built in code therefore draws no grid
     * or ticks and shows its curve without animation.
     */
    @Override
    public void applyAttributes(Context context, AttributeSet attrs) {
        super.applyAttributes(context, attrs);
        // Paints must exist first, because the attribute block below recolors labelPaint and
        // gridPaint and changes stroke widths.
        initPaints();

        //设置属性参数
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeizerCurveLine);
            if (typedArray != null) {
                try {
                    animDuration = typedArray.getInt(R.styleable.BeizerCurveLine_bcB_animDuration, 2000);
                    animate = typedArray.getBoolean(R.styleable.BeizerCurveLine_bcG_animate, true);
                    clickable = typedArray.getBoolean(R.styleable.BeizerCurveLine_bcE_clickable, false);

                    showYAxis = typedArray.getBoolean(R.styleable.BeizerCurveLine_bcJ_showYAxis, true);
                    showXTicks = typedArray.getBoolean(R.styleable.BeizerCurveLine_bcK_showXTicks, true);

                    int labelsColor = typedArray.getColor(R.styleable.BeizerCurveLine_bcM_labelsColor, getResources().getColor(R.color.green));
                    int gridColor = typedArray.getColor(R.styleable.BeizerCurveLine_bcC_gridColor, getResources().getColor(R.color.green));

                    float gridThickness = typedArray.getDimension(R.styleable.BeizerCurveLine_bcD_gridThickness, 0.5f);
                    float strokeWidth = typedArray.getDimension(R.styleable.BeizerCurveLine_bcA_strokeWidth, 0.5f);

                    labelPaint.setColor(labelsColor);
                    gridPaint.setColor(gridColor);
                    gridPaint.setStrokeWidth(gridThickness);
                    curvePaint.setStrokeWidth(strokeWidth);
                } finally {
                    // Returns the TypedArray even when a lookup throws.
                    typedArray.recycle();
                }
            }
        }
    }

    /**
     * labelPaint, gridPaint, pointPaint and curvePaint copy basePaint, and fillPaint copies
     * gridPaint, so each starts with green color, 8 dp text, round caps and anti-aliasing.
     * dpToPxInt turns 0.5 dp at density 3 into 2 px.
     */
    private void initPaints() {

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(getResources().getColor(R.color.green));
        basePaint.setStrokeWidth(dpToPxInt(0.5f));
        basePaint.setTextSize(dpToPxInt(8));
        basePaint.setTextAlign(Paint.Align.LEFT);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setDither(true);

        //显示标题用画笔
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.normal_text_color));
        textPaint.setTextSize(dpToPxInt(12));
        textPaint.setTextAlign(Paint.Align.LEFT);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle());
        textPaint.setTypeface(typeface);

        labelPaint = new Paint(basePaint);
        labelPaint.setColor(getResources().getColor(R.color.green));
        labelPaint.setStrokeWidth(dpToPxInt(0.5f));

        gridPaint = new Paint(basePaint);
        // Raw pixels, not converted from dp; applyAttributes may replace it.
        gridPaint.setStrokeWidth(0.5f);

        pointPaint = new Paint(basePaint);
        pointPaint.setStyle(Style.FILL);
        pointPaint.setStrokeWidth(dpToPxInt(0.5f));

        curvePaint = new Paint(basePaint);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(dpToPxInt(0.5f));

        fillPaint = new Paint(gridPaint);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // spacing is used as raw pixels. With width 1080, height 800 and no padding, the box is
        // left 90, right 1020, top 120, bottom 710. The box is recomputed only when the bounds
        // change.
        if (changed) {
            chartLeft = getPaddingLeft() + spacing * 3;          //图表左边位置坐标
            chartRight = getMeasuredWidth() - getPaddingRight() - spacing * 2;  // 图表距离右边位置坐标
            chartBottom = getMeasuredHeight() - getPaddingBottom() - spacing * 3;
            chartTop = getPaddingTop() + spacing * 4;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChart(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Non-clickable charts leave all touch handling to View.
        if (!clickable) {
            Log.i("zhangsan", "onTouchEvent");
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float clickX = event.getX();
                float clickY = event.getY();
                // Corner test: x past chartRight - 90 and y above chartTop - 60, which is where
                // drawTitle puts the subtitle. The listener fires on MOVE as well as DOWN, so one
                // drag can call it many times.
                if (clickX > chartRight - spacing * 3 && clickY < chartTop - spacing * 2) {   // 判断所点位置是否在右上角区域
                    if (clickListener != null) {
                        clickListener.onIndexChanged(clickIndex);
                    }
                }
                break;
            // Consuming UP here keeps it from reaching View's own click handling.
            case MotionEvent.ACTION_UP:
                return true;
            default:
                break;
        }
        // DOWN and MOVE return View's result, so later events arrive only if View consumes the
        // DOWN.
        return super.onTouchEvent(event);
    }

    /*****
     * 绘制
     * @param canvas
     */
    private void drawChart(Canvas canvas) {
        drawTitle(canvas);
        drawYAxis(canvas);
        drawXAxis(canvas);
        // The title and axes draw even without data; only the values are skipped.
        if (values == null || values.length == 0) {
            return;
        }
        // A single value has no segment to curve through, so it is drawn as one point at
        // chartLeft.
        if (values.length <= 1) {
            drawSinglePoint(canvas);
            canvas.save();
        } else
            drawCurve(canvas);


    }

    //绘制单个点
    private void drawSinglePoint(Canvas canvas) {
        // Pixels per unit: the yDivisions factors cancel, leaving (chartBottom - chartTop) /
        // maxValue.
        float divisionHeight = ((chartBottom - chartTop) / yDivisions) * yDivisions / maxValue;
        if (values.length <= 1) {
            pointPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
            float y = chartBottom - values[0] * divisionHeight;
            canvas.drawPoint(chartLeft, y, pointPaint);
        }
    }

    //构造曲线
    private void buildCurve() {
        if (values == null || values.length == 0) {
            return;
        }
        // Width per value: 4 values over 800 px give 200 px, so point i sits at chartLeft + 200 *
        // i.
        float pointSpacing = (chartRight - chartLeft) / values.length;
        float divisionHeight = ((chartBottom - chartTop) / yDivisions) * yDivisions / maxValue;
        curvePaths = new ArrayList<>();
        Path curvePath = new Path();
        // The path starts at the last value, placed at chartRight, and runs right to left.
        float endX = chartRight;
        for (int i = values.length - 1; i >= 0; i--) {
            if (i == values.length - 1) {
                curvePath.moveTo(endX, chartBottom - values[i] * divisionHeight);
            } else {
                // Both control points share the x halfway between slots i+1 and i, each at one
                // end's height, so the curve leaves and meets every point horizontally. With
                // spacing 200, the segment to i = 1 has both controls at chartLeft + 300.
                float control1 = chartLeft + (i + 1) * pointSpacing;       //x轴  控制点一
                float control1Y = chartBottom - values[i + 1] * divisionHeight;       //y轴  控制点一
                float control2 = chartLeft + i * pointSpacing;     //x轴  控制点二
                float control2Y = chartBottom - values[i] * divisionHeight;       //y轴  控制点二

                float endX1 = (control1 + control2) / 2;
                float endX2 = (control1 + control2) / 2;
                float endY2 = control2Y;
                curvePath.cubicTo(endX1, control1Y, endX2, control2Y, control2, endY2);
            }
        }
        curvePaths.add(curvePath);
    }

    //显示曲线
    private void drawCurve(Canvas canvas) {
        // Nothing is drawn until start() has built the path.
        if (curvePaths == null || curvePaths.size() == 0) {
            return;
        }
        curvePaint.setColor(ContextCompat.getColor(getContext(), R.color.green));
        for (int i = 0; i < curvePaths.size(); i++) {
            Path dst = new Path();
            pathMeasure = new PathMeasure(curvePaths.get(i), false);
            pathLength = pathMeasure.getLength();
            // Takes the last progress fraction of the length. Because the path runs right to left,
            // progress 0.25 shows the leftmost quarter, so the curve grows from left to right.
            pathMeasure.getSegment(pathLength * (1 - progress), pathLength, dst, true);
            canvas.drawPath(dst, curvePaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        if (title == null || title.equals("")) {
            return;
        }
        // The title baseline is chartTop - 75 px at x chartLeft - 60. The subtitle shares the
        // baseline at chartRight - 90, inside the tap corner tested in onTouchEvent.
        float y = chartTop - spacing * 2.5f;
        Paint titlePaint = new Paint(textPaint);
        titlePaint.setTextSize(spToPx(15, getContext()));
        titlePaint.setTextAlign(Align.LEFT);
        Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.DEFAULT_BOLD.getStyle());
        titlePaint.setTypeface(typeface);
        canvas.drawText(title, chartLeft - spacing * 2, y, titlePaint);

        Paint circlePaint = new Paint(basePaint);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setColor(ContextCompat.getColor(getContext(), colorRes));

        // Without a subtitle, only the title is drawn.
        if (subtitle == null || subtitle.equals("")) {
            return;
        }
        float x2 = chartRight - spacing * 3;

        Paint levelPaint = new Paint(basePaint);
        levelPaint.setTextSize(dpToPxInt(15));
        levelPaint.setColor(Color.BLACK);
        levelPaint.setTextAlign(Align.LEFT);
        canvas.drawText(subtitle, x2, y, levelPaint);
    }

    private void drawYAxis(Canvas canvas) {
        if (!showYAxis) {         // 若设置不显示Y轴，则直接返回
            return;
        }
        // i = 0 is the bottom line. Each label's baseline sits 0.2 spacing (6 px) below its line,
        // at x chartLeft - 60.
        float interval = (chartBottom - chartTop) / yDivisions;
        float yy = chartLeft;
        for (int i = 0; i < yDivisions + 1; i++) {
            canvas.drawLine(yy, chartBottom - interval * i, chartRight, chartBottom - interval * i, gridPaint);
            Paint yLabelPaint = new Paint(labelPaint);
            yLabelPaint.setTextAlign(Align.LEFT);
            // yLabels is read by index up to yDivisions, so a non-null array needs at least
            // yDivisions + 1 entries.
            if (yLabels != null)
                canvas.drawText(yLabels[i], chartLeft - spacing * 2, chartBottom- interval * i -spacing+ spacing*1.2f, yLabelPaint);
        }
    }


    private void drawXAxis(Canvas canvas) {
        if (showXTicks) {
            int xTick = 8;
            // Splits the width into 16 intervals and draws 17 ticks, each 10 px long below
            // chartBottom; with 800 px the interval is 50.
            float interval = (chartRight - chartLeft) / (xTick * 2);
            for (int i = 0; i < 17; i++) {
                float height = chartBottom + 10;
                canvas.drawLine(chartLeft + i * interval, chartBottom, chartLeft + i * interval, height, gridPaint);
            }
            drawXLabels(canvas, interval);       //绘制x轴位置的校准字段
        }
    }


    //x轴标签默认值为0-8
    private void drawXLabels(Canvas canvas, float interval) {
        // Labels go on every second tick, at x = chartLeft + 2 * i * interval. The defaults 0 to 8
        // fill all nine even ticks; with interval 50, label 3 sits near chartLeft + 300. Custom
        // labels shift 36 px left instead of 6, and entries past the ninth land beyond chartRight.
        if (xLabels == null || xLabels.length == 0) {
            for (int i = 0; i < 9; i++) {
                canvas.drawText(String.valueOf(i), chartLeft + (i + i) * interval - spacing * 0.2f, chartBottom + spacing * 2, labelPaint);
            }
        } else {
            for (int i = 0; i < xLabels.length; i++) {
                canvas.drawText(xLabels[i], chartLeft + (i + i) * interval - spacing * 1.2f, chartBottom + spacing * 2, labelPaint);
            }
        }
    }

    /********
     * 方法
     *************/
    public void setMaxY(float f) {
        // Must be non-zero before start(), because buildCurve and drawSinglePoint divide by it.
        this.maxValue = f;
    }

    /**
     * Guards startDrawing so the path is built and animated only once; setstarting(false)
     * re-enables it.
     */
    private boolean started = false;

    private void startDrawing() {
        if (started)
            return;
        started = true;
        // Builds from the current values and chart box. Values changed later are not drawn until
        // started is reset and start() runs again.
        buildCurve();
        if (animate)
            startAnimation();
        else {
            // Without animation, the whole path shows on the next draw.
            progress = 1;
            invalidate();
        }
    }

    @Override
    public void start() {
        super.start();
        // On API 23 and later, drawing starts only while the view's full width and at least 80% of
        // its height are on screen. Otherwise one posted recheck runs, and if that also fails,
        // started stays false so a later start() can retry. Earlier versions post startDrawing
        // without a visibility check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isViewVisible(this))
                startDrawing();
            else
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewVisible(BeizerCurveLine.this))
                            startDrawing();
                    }
                });
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startDrawing();
                }
            });
        }
    }


    private void startAnimation() {
        // progress rises from 0 to 1 over animDuration; each frame stores it and redraws.
        animator = ValueAnimator.ofFloat(0, 1).setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            //移除所有消息和回调
            handler.removeCallbacksAndMessages(null);
        }
        // Cancelling stops further updates; progress keeps its last value.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * An overload that takes an index, separate from View.setOnClickListener; the index is
     * reported back on each corner tap.
     */
    public void setOnClickListener(IndexListener listener, int index) {
        this.clickIndex = index;
        clickListener = listener;
    }

    /**
     * Setting false lets the next start() rebuild the path and replay the animation.
     */
    public void setstarting(boolean isStarting) {
        this.started = isStarting;
    }
}
