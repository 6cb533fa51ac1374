/*
 * Draws a vertical bar chart: a title and optional subtitle above the plot, a horizontal axis with
 * 17 ticks, numeric or supplied column labels, one grid line per row label, and a row of adjacent
 * gradient-filled bars. onLayout fixes the plot rectangle (chartLeft, chartRight, chartTop,
 * chartBottom) that every draw method measures from, and getDx and getDy split it into sixteen
 * column steps and one step per row label. Bar heights are scaled by progress, which stays 0 and
 * hides the bars until start() either sets it to 1 or runs a ValueAnimator from 0 to 1 that
 * redraws each frame. When clickable, a touch in the area around the subtitle reports a stored
 * index to an IndexListener.
 */
package com.eldatia.activity.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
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

/**
 * Vertical bar chart component.
 */
public class RecordChart extends BaseChart {

    /**
     * Selects how drawBars reads its data: MODE_BAR draws one bar per entry of levelTags, and
     * MODE_LEVEL draws one bar per entry of levels.
     */
    private final int MODE_BAR = 0;
    private final int MODE_LEVEL = 1;

    private int mode = MODE_BAR;

    private Shader shader;

    private Paint axisPaint;
    private Paint titlePaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private Paint barPaint;
    private Paint highlightPaint;
    private String[] rowLabels;
    private String[] columnLabels;
    /**
     * Each value from 1 to 7 sets a bar height of that many row steps; any other value leaves a
     * gap where its bar would be.
     */
    private int[] levels;
    /**
     * Recognized tags are "w", "REM", "N1", "N2" and "N3", drawn five down to one row steps tall
     * in that order.
     */
    private String[] levelTags;
    private String title;
    private String subtitle;
    /**
     * Plot bounds in pixels, set in onLayout; chartTop is smaller than chartBottom because screen
     * y grows downward.
     */
    private float chartLeft;
    private float chartRight;
    private float chartBottom;
    private float chartTop;

    private boolean interactive;
    private IndexListener listener;
    /**
     * Index passed to the listener when the subtitle area is touched; set together with the
     * listener through setOnClickListener.
     */
    private int clickIndex;

    /**
     * Spacing unit in pixels; the plot margins, the label offsets and the touch area are all
     * multiples of it.
     */
    private float basePadding = 35;

    private long duration;
    private boolean animating = false;
    /**
     * Final value of progress; a non-animated chart jumps straight to it, and an animated one runs
     * from 0 to it.
     */
    private float targetProgress = 1;
    /**
     * Multiplier from 0 to 1 on every bar height; while it is 0, onDraw skips the bars completely.
     */
    private float progress;
    private boolean animated;
    private ValueAnimator animator;

    private

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler();

    public RecordChart(Context context) {
        super(context);
    }

    public RecordChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyAttributes(Context context, AttributeSet attrs) {

        super.applyAttributes(context, attrs);

        initPaints();

        if (attrs != null) {

            // The paints are created before the attributes are read, so the colors read here
            // replace the defaults set in initPaints.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartBar, 0, 0);

            try {

                // Defaults when the attribute is absent: a 2000 ms animation, touches not handled,
                // and no animation, meaning bars appear at full height on start().
                duration = typedArray.getInteger(R.styleable.ChartBar_cbAnimDuration, 2000);
                interactive = typedArray.getBoolean(R.styleable.ChartBar_cbClickable, false);
                animated = typedArray.getBoolean(R.styleable.ChartBar_cbEnableAnim, false);
                int labelColor = typedArray.getColor(R.styleable.ChartBar_cbTextColor, Color.parseColor("#98BFD8"));
                int color = typedArray.getColor(R.styleable.ChartBar_cbTextColor, getResources().getColor(R.color.green));
                labelPaint.setColor(labelColor);
                valuePaint.setColor(color);

            } catch (Exception e) {

                e.printStackTrace();
                Log.e(className, e.toString());

            } finally {
                // Recycling in finally releases the TypedArray even when reading an attribute
                // throws.
                typedArray.recycle();
            }
        }
    }

    private void initPaints() {

        // The axis paint is the template for the label, value, highlight and bar paints, which
        // copy its right text alignment, text size and thin stroke.
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.parseColor("#28495D"));
        axisPaint.setStrokeWidth(0.5f);
        axisPaint.setTextSize(dpToPxInt(8));
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        axisPaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setDither(true);

        titlePaint = new Paint();
        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.normal_text_color));
        titlePaint.setTextSize(dpToPxInt(12));
        titlePaint.setTextAlign(Paint.Align.LEFT);

        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle());
        titlePaint.setTypeface(typeface);

        labelPaint = new Paint(axisPaint);
        labelPaint.setColor(Color.parseColor("#98BFD8"));
        // Copied from axisPaint, so labels are right-aligned and end at the x given to drawText.
        labelPaint.setStrokeWidth(dpToPxInt(1));

        valuePaint = new Paint(axisPaint);
        valuePaint.setStrokeWidth(0.5f);

        highlightPaint = new Paint(labelPaint);
        highlightPaint.setStrokeWidth(5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The bounds are recomputed only when the size or position changed, so the draw methods
        // see the values from the last such layout.
        if (changed) {
            // Example with no padding, basePadding 35, and a 1080x600 view: chartLeft is 105 plus
            // 5 dp, chartRight is 1010, chartBottom is 495 and chartTop is 140. The larger top
            // margin leaves room for the title row.
            chartLeft = getPaddingLeft() + 3 * basePadding + dpToPxInt(5);
            chartRight = getMeasuredWidth() - getPaddingRight() - 2 * basePadding;
            chartBottom = getMeasuredHeight() - getPaddingBottom() - 3 * basePadding;
            chartTop = getPaddingTop() + 4 * basePadding;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTitle(canvas);
        drawTicks(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas);

        // progress is 0 until start() runs, so axes and labels can show before any bar is drawn.
        if (progress == 0) return;
        drawBars(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                float moveX = event.getX();
                float moveY = event.getY();
                // The logged values are the two bounds of the touch area tested below.
                Log.i("chart_touch", "endX-basePadding*3:" + (chartRight - basePadding * 3));
                Log.i("chart_touch", "endY - basePadding * 2.0f:" + (chartTop - basePadding * 2.0f));
                Log.i("chart_touch", "moveX:" + moveX);
                Log.i("chart_touch", "moveY:" + moveY);

                // The hit area is to the right of chartRight - 3 * basePadding and above chartTop
                // - 2 * basePadding, which covers the subtitle drawn at x = chartRight - 3 *
                // basePadding on the baseline chartTop - 2.5 * basePadding. Down and move events
                // both fire the listener, so one drag can report the index many times.
                if (moveX > chartRight - basePadding * 3 && moveY < (chartTop - basePadding * 2.0f) && listener != null) {
                    listener.onIndexChanged(clickIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Returning true for ACTION_UP consumes the release without passing it to the
                // parent class.
                return true;
        }
        return super.onTouchEvent(event);
    }


    private void drawBars(Canvas canvas) {

        // Nothing is drawn when the array for the current mode is null or empty, which also keeps
        // the bar width division below from dividing by zero.
        if ((mode == MODE_BAR && (levelTags == null || levelTags.length == 0)) || (mode == MODE_LEVEL && (levels == null || levels.length == 0))) {
            return;
        }

        if (labelPaint == null) return;

        if (mode == MODE_BAR) {
            drawTagBars(canvas);
        } else {
            drawLevelBars(canvas);
        }
    }

    private void drawTicks(Canvas canvas) {

        canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, axisPaint);

        float dx = getDx();

        // With dx equal to one sixteenth of the plot width, i from 0 to 16 gives 17 ticks, placing
        // the first at chartLeft and the last at chartRight; each hangs 10 px below the axis.
        for (int i = 0; i < 17; i++) {
            canvas.drawLine(chartLeft + i * dx, chartBottom, chartLeft + i * dx, chartBottom + 10,
                    axisPaint);
        }
    }

    private void drawTitle(Canvas canvas) {

        if (title == null || title.equals("")) return;

        float ty = chartTop - basePadding * 2.5f;
        // A local copy is styled here so the member paint keeps its 12 dp size for any other use.
        Paint titlePaint = new Paint(this.titlePaint);
        titlePaint.setTextSize(dpToPx(15, getContext()));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle()));
        // The title starts two spacing units left of the plot and shares its baseline with the
        // subtitle, 2.5 spacing units above chartTop.
        canvas.drawText(title, chartLeft - basePadding * 2, ty, titlePaint);

        if (subtitle != null && !subtitle.equals("")) {
            float sx = chartRight - basePadding * 3;
            Paint subtitlePaint = new Paint(axisPaint);
            subtitlePaint.setTextSize(dpToPxInt(15));
            subtitlePaint.setColor(Color.BLACK);
            subtitlePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(subtitle, sx, ty, subtitlePaint);
        }
    }

    private void drawTagBars(Canvas canvas) {

        // The plot width is split evenly, so bars sit edge to edge with no gaps; for example, 905
        // px and 10 tags gives 90.5 px per bar.
        float barWidth = (chartRight - chartLeft) / levelTags.length;
        // getDy is negative because chartTop is above chartBottom, so adding multiples of it to
        // chartBottom moves the top edge upward.
        float maxHeight = getDy();
        barPaint = new Paint(axisPaint);

        for (int i = 0; i < levelTags.length; i++) {

            float x = barWidth * i;

            if (levelTags[i].equals("w")) {

                // Example with rowLabels of length 5, chartTop 140 and chartBottom 495: dy is -71,
                // so a "w" bar at full progress tops out at 495 - 355 = 140, exactly chartTop, and
                // at progress 0.5 it tops out at 317.5.
                float topY = chartBottom + (animated ? progress : 1) * 5 * maxHeight;
                // Extending the right edge by the stroke width makes each bar overlap the next
                // slightly, so no hairline shows between neighbours.
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                // The gradient runs vertically from the bar top to the axis, so it stretches with
                // the animated height and each bar shows its full color range.
                shader = new LinearGradient(chartLeft + x, topY, chartLeft + x, chartBottom, Color.parseColor("#E8C73A"), Color.parseColor("#DB6E11"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);

            } else if (levelTags[i].equals("REM")) {

                float topY = chartBottom + (animated ? progress : 1) * 4 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, topY, chartLeft + x, chartBottom, Color.parseColor("#5272F7"), Color.parseColor("#52149A"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);

            } else if (levelTags[i].equals("N1")) {

                float topY = chartBottom + (animated ? progress : 1) * 3 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, topY, chartLeft + x, chartBottom, Color.parseColor("#69F9FF"), Color.parseColor("#3695D1"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);

            } else if (levelTags[i].equals("N2")) {

                float topY = chartBottom + (animated ? progress : 1) * 2 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, topY, chartLeft + x, chartBottom, Color.parseColor("#11CCFF"), Color.parseColor("#1773F0"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);

            } else if (levelTags[i].equals("N3")) {

                float topY = chartBottom + (animated ? progress : 1) * 1 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, topY, chartLeft + x, chartBottom, Color.parseColor("#377BFA"), Color.parseColor("#1C2DB4"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else {
                // An unrecognized tag ends the whole loop, so no bar after it is drawn.
                return;
            }
        }
    }

    private void drawLevelBars(Canvas canvas) {

        // Same layout as drawTagBars, but the height in row steps is the level number itself, from
        // 1 to 7.
        float barWidth = (chartRight - chartLeft) / levels.length;
        float maxHeight = getDy();
        barPaint = new Paint(axisPaint);

        for (int i = 0; i < levels.length; i++) {

            float x = barWidth * i;


            // Values outside 1 to 7 match no branch; the loop moves on, leaving an empty slot of
            // barWidth.
            if (levels[i] == 1) {
                float topY = chartBottom + (animated ? progress : 1) * 1 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 1 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#F5DE7B"), Color.parseColor("#DB8511"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 2) {
                float topY = chartBottom + (animated ? progress : 1) * 2 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 2 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#1780E2"), Color.parseColor("#014CB2"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 3) {
                float topY = chartBottom + (animated ? progress : 1) * 3 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 3 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#68A1FD"), Color.parseColor("#336BF2"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 4) {
                float topY = chartBottom + (animated ? progress : 1) * 4 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 4 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#01CEFE"), Color.parseColor("#267CFD"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 5) {
                float topY = chartBottom + (animated ? progress : 1) * 5 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 5 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#23EDB2"), Color.parseColor("#09B24E"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 6) {
                float topY = chartBottom + (animated ? progress : 1) * 6 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 6 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#AE57F9"), Color.parseColor("#551751"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levels[i] == 7) {
                float topY = chartBottom + (animated ? progress : 1) * 7 * maxHeight;
                RectF rectF = new RectF(chartLeft + x, topY, chartLeft + barWidth * (i + 1) + barPaint.getStrokeWidth(), chartBottom);
                shader = new LinearGradient(chartLeft + x, chartBottom + (animated ? progress : 1) * 7 * maxHeight, chartLeft + x, chartBottom, Color.parseColor("#FCEDAD"), Color.parseColor("#E3BB34"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            }
        }
    }

    private void drawXLabels(Canvas canvas) {

        float dx = getDx();

        // Without column labels, the digits 0 to 8 are drawn under every second tick, which covers
        // all 17 ticks from chartLeft to chartRight.
        if (columnLabels == null || columnLabels.length == 0) {

            for (int i = 0; i < 9; i++) {
                //X轴刻度
                canvas.drawText(String.valueOf(i), chartLeft + i * 2 * dx, chartBottom + 2 * basePadding, labelPaint);
            }

        } else {
            for (int i = 0; i < columnLabels.length; i++) {
                // Supplied labels also sit at every second tick, so the tenth label and any after
                // it fall to the right of chartRight.
                canvas.drawText(columnLabels[i], chartLeft + i * 2 * dx, chartBottom + 2 * basePadding, labelPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas) {

        // No row labels means no grid lines or row text are drawn.
        if (rowLabels == null) return;

        float dy = getDy();

        for (int i = 0; i < rowLabels.length; i++) {
            String rowLabel = String.valueOf(rowLabels[i]);
            // The label for row i sits on grid line i + 1, so the first line is one step above the
            // axis and the last lands on chartTop; the text ends one spacing unit left of the
            // plot.
            canvas.drawText(rowLabel, chartLeft - basePadding, chartBottom + dy * (i + 1), labelPaint);
            canvas.drawLine(chartLeft, chartBottom + dy * (i + 1), chartRight, chartBottom + dy * (i + 1),
                    axisPaint);
        }
    }

    private float getDx() {
        // Sixteen equal column steps; the ticks use every one, and the x labels use every second.
        return (chartRight - chartLeft) / 16f;
    }

    private float getDy() {
        // Divides the signed plot height by the number of row labels, giving a negative step; for
        // example, (140 - 495) / 5 = -71. Bar heights are multiples of it, so the number of row
        // labels sets the vertical scale.
        return (chartTop - chartBottom) / rowLabels.length;
    }


    @Override
    public void start() {
        super.start();

        // On API 23+ start at once if visible, otherwise check again after the next layout pass
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isViewVisible(this)) {
                startAnimation();
            } else {
                // Posting defers the check to after the pending layout pass, so a chart not
                // visible yet gets one more chance to animate.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewVisible(RecordChart.this))
                            startAnimation();
                    }
                });
            }
        } else {
            // Below API 23 the animation is always started from the posted runnable, without a
            // visibility check.
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });
        }
    }

    private void startAnimation() {
        // Without animation, progress jumps to its final value and one redraw shows the bars at
        // full height.
        if (!animated) {
            progress = targetProgress;
            invalidate();
            return;
        }

        // While the flag is set, further calls return here, so repeated start() calls cannot run
        // overlapping animators.
        if (animating) return;
        animating = true;

        animator = ValueAnimator.ofFloat(0, targetProgress).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new fraction and requests a redraw, and onDraw scales
                // every bar height by it.
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stores the callback and the index it receives when the subtitle area is touched; both take
     * effect only when touches are enabled by the clickable attribute.
     */
    public void setOnClickListener(IndexListener listener, int clickIndex) {

        this.clickIndex = clickIndex;
        this.listener = listener;
    }
}
