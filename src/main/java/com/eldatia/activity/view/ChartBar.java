/*
 * Draws a bar chart on a canvas: a baseline with 16 tick intervals, labelled row gridlines, column
 * labels, a title and subtitle, and a row of touching bars with vertical gradients. Bar heights
 * come either from string codes or from integer levels. onLayout fixes the plot rectangle (barLeft
 * to barRight, barTop to barBottom), and every draw method and the touch test measure from it.
 * Callers set data through the chained setters, with setRowLabels needed before the first draw,
 * and then call start(). start() either sets progress at once or animates it from 0 to 1, and each
 * change invalidates so onDraw redraws everything with bar heights scaled by progress.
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

public class ChartBar extends BaseChart {

    /**
     * Mode 0 makes drawBars draw typeCodes, and any other value makes it draw levelValues. Because
     * these constants are private, callers pass the raw int to setMode.
     */
    private static final int STRING_MODE = 0;
    private static final int LEVEL_MODE = 1;

    /**
     * Stays 0 until start() runs, and onDraw skips the bars while it is exactly 0. When animate is
     * true, every bar height is multiplied by it.
     */
    private float progress;
    private long duration;
    private Shader shader;
    private ValueAnimator animator;

    /**
     * Margin unit in pixels for the plot rectangle: three units on the left (plus 5dp), two on the
     * right, three at the bottom and four at the top. The title, subtitle and touch region are
     * also offset by multiples of it.
     */
    private float basePadding = 35f;
    /**
     * Set only in onLayout and 0 before the first layout. barTop is numerically smaller than
     * barBottom because y grows downward, so upward heights are negative offsets from barBottom.
     */
    private float barLeft, barRight, barBottom, barTop;

    private Paint titlePaint, axisPaint, barPaint, valuePaint, labelPaint, highlightPaint;
    private String title, subtitle;
    private String[] rowLabels;
    private String[] columnLabels;
    private String[] typeCodes;
    private int[] markers;
    /**
     * Integers 1 to 7 drawn as that many row heights in level mode; any other value leaves its
     * slot empty.
     */
    private int[] levelValues;
    private int mode = STRING_MODE;

    //确定是否可以监听点击事件
    private boolean clickable;

    /**
     * When false, bars are drawn at full height whatever progress is, and startAnimation sets
     * progress to the target without an animator.
     */
    private boolean animate;

    private IndexListener listener;
    /**
     * Passed back unchanged to the listener on each qualifying touch.
     */
    private int clickIndex;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler();
    /**
     * Guards against starting a second animator; setStarted(false) re-arms it.
     */
    private boolean started = false;
    /**
     * End value of the animation; 1 means full bar height.
     */
    private float targetProgress = 1f;


    public ChartBar(Context context) {
        super(context);
    }

    public ChartBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyAttributes(Context context, AttributeSet attrs) {
        // initPaints must run before the attributes are read, because the colors read below are
        // applied to labelPaint and valuePaint, which initPaints creates. Duration defaults to
        // 2000 ms, and clickable and animate default to false.
        super.applyAttributes(context, attrs);
        initPaints();
        if (attrs != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartBar, 0, 0);
            try {
                duration = attributes.getInteger(R.styleable.ChartBar_cbAnimDuration, 2000);
                clickable = attributes.getBoolean(R.styleable.ChartBar_cbClickable, false);
                animate = attributes.getBoolean(R.styleable.ChartBar_cbEnableAnim, false);
                // Both colors are read from the same cbTextColor attribute and differ only in
                // their fallback when the attribute is absent.
                int valuecolor = attributes.getColor(R.styleable.ChartBar_cbTextColor, Color.parseColor("#98BFD8"));
                int textcolor = attributes.getColor(R.styleable.ChartBar_cbTextColor, getResources().getColor(com.eldatia.activity.R.color.green));
                labelPaint.setColor(valuecolor);
                valuePaint.setColor(textcolor);
            } catch (Exception e) {
                // If reading fails, the paints keep the colors set by initPaints; the finally
                // block recycles the TypedArray either way.
                e.printStackTrace();
                Log.e(className, e.toString());
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * axisPaint is configured first because labelPaint and valuePaint are built with new
     * Paint(Paint), which copies the source's state at that moment. highlightPaint copies
     * labelPaint, so it inherits the 1dp stroke before widening it to 5px.
     */
    private void initPaints() {
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.parseColor("#28495D"));
        axisPaint.setStrokeWidth(0.5f);
        axisPaint.setTextSize(dpToPxInt(8));
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        axisPaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setDither(true);

        titlePaint = new Paint();
        titlePaint.setColor(ContextCompat.getColor(getContext(), com.eldatia.activity.R.color.normal_text_color));
        titlePaint.setTextSize(dpToPxInt(12));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle());
        titlePaint.setTypeface(bold);

        labelPaint = new Paint(axisPaint);
        labelPaint.setColor(Color.parseColor("#98BFD8"));

        labelPaint.setStrokeWidth(dpToPxInt(1));
        valuePaint = new Paint(axisPaint);
        valuePaint.setStrokeWidth(0.5f);
        highlightPaint = new Paint(labelPaint);
        highlightPaint.setStrokeWidth(5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are recomputed only when the layout changed; otherwise the previous values stay.
        // For example, a 1080x1200 view without padding gives barRight 1010, barBottom 1095,
        // barTop 140, and barLeft 105 plus 5dp.
        if (changed) {
            barLeft = getPaddingLeft() + basePadding * 3 + dpToPxInt(5);
            barRight = getMeasuredWidth() - getPaddingRight() - basePadding * 2;
            barBottom = getMeasuredHeight() - getPaddingBottom() - basePadding * 3;
            barTop = getPaddingTop() + basePadding * 4;
        }
    }

    /**
     * Stores the codes drawn in string mode. "w", "REM", "N1", "N2" and "N3" map to bars of 5, 4,
     * 3, 2 and 1 row heights.
     */
    public ChartBar setLabels(String[] labels) {
        this.typeCodes = labels;
        return this;
    }

    /**
     * Level values drawn when mode is not STRING_MODE; each value n becomes a bar n rows tall.
     */
    public ChartBar setLevels(int[] levels) {
        this.levelValues = levels;
        return this;
    }

    public ChartBar setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ChartBar setMarkers(int[] markers) {
        this.markers = markers;
        return this;
    }

    /**
     * The number of labels sets the row height through getDy. This must be non-null before the
     * view draws, because drawRowLabels and getDy read its length.
     */
    public ChartBar setRowLabels(String[] rowLabels) {
        this.rowLabels = rowLabels;
        return this;
    }

    /**
     * Label j is drawn under every second tick, at barLeft + 2j·dx.
     */
    public ChartBar setColumnLabels(String[] columnLabels) {
        this.columnLabels = columnLabels;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn first so that bars paint over the gridlines. While progress is 0
        // (before start(), and on the first animation frame) only the frame appears.
        super.onDraw(canvas);
        drawTitle(canvas);
        drawGrid(canvas);
        drawColumnLabels(canvas);
        drawRowLabels(canvas);
        if (progress == 0f) {
            return;
        }
        drawBars(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches get default handling unless cbClickable was set.
        if (!clickable) {
            return super.onTouchEvent(event);
        } else {
            // DOWN and MOVE both run the hit test, so one drag inside the region can notify the
            // listener many times.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    float endX = event.getX();
                    float endY = event.getY();

                    Log.i("chart_touch", "endX-basePadding*3:" + (barRight - basePadding * 3));
                    Log.i("chart_touch", "endY - basePadding * 2.0f:" + (barTop - basePadding * 2));
                    Log.i("chart_touch", "moveX:" + endX);
                    Log.i("chart_touch", "moveY:" + endY);


                    // The hit region is the strip right of barRight − 3·basePadding and above
                    // barTop − 2·basePadding, where drawTitle places the subtitle. For example,
                    // with barRight 1010 and barTop 140 a touch counts when x > 905 and y < 70.
                    if (endX > barRight - basePadding * 3 && endY < barTop - basePadding * 2) {
                        if (listener != null) {
                            listener.onIndexChanged(clickIndex);
                        }
                    }
                    break;

                // UP is consumed without notifying the listener.
                case MotionEvent.ACTION_UP: {
                    return true;
                }
            }

            // For DOWN, whether the later MOVE and UP events of the gesture reach this view
            // depends on what super.onTouchEvent returns, since Android delivers the rest of a
            // gesture only to the view that consumed its DOWN.
            return super.onTouchEvent(event);
        }
    }

    private void drawBars(Canvas canvas) {
        // Checks only the array of the active mode. labelPaint is null until applyAttributes has
        // run initPaints.
        if ((mode == STRING_MODE && (typeCodes == null || typeCodes.length == 0)) || (mode == LEVEL_MODE && (levelValues == null || levelValues.length == 0)) || labelPaint == null) {
            return;
        }
        if (mode == STRING_MODE) {
            drawStringBars(canvas);
        } else {
            drawLevelBars(canvas);
        }

    }

    private void drawGrid(Canvas canvas) {
        // Draws the baseline along barBottom, then 17 ticks 10px long at barLeft + i·dx for i from
        // 0 to 16, so the first tick is at barLeft and the last at barRight.
        canvas.drawLine(barLeft, barBottom, barRight, barBottom, axisPaint);
        float dx = getDx();
        for (int i = 0; i < 17; i++) {
            canvas.drawLine(barLeft + i * dx, barBottom, barLeft + i * dx, barBottom + 10, axisPaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        if (title == null || title.equals("")) {
            return;
        }
        // The title baseline is 2.5 basePadding above barTop, inside the top margin of 4
        // basePadding.
        float centerY = barTop - (basePadding * 2.5f);
        // Works on a copy so that titlePaint keeps its 12dp size.
        Paint titlePaint1 = new Paint(titlePaint);
        titlePaint1.setTextSize(dpToPx(15, getContext()));
        titlePaint1.setTextAlign(Paint.Align.LEFT);
        titlePaint1.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.DEFAULT_BOLD.getStyle()));
        canvas.drawText(title, barLeft - basePadding * 2, centerY, titlePaint1);
        // The title check returns first, so a subtitle is drawn only when a title is also set.
        if (subtitle == null || subtitle.equals("")) {
            return;
        }
        float basePadding1 = barRight - basePadding * 3;
        Paint subTitlePaint = new Paint(axisPaint);
        subTitlePaint.setTextSize(dpToPxInt(15));
        subTitlePaint.setColor(Color.BLACK);
        subTitlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(subtitle, basePadding1, centerY, subTitlePaint);
    }

    private void drawStringBars(Canvas canvas) {
        // Slot width is the plot width divided by the number of codes, so the bars fill the width
        // whatever the 16 ticks are. For example, a width of 900 with 60 codes gives 15px per bar.
        float dx = (barRight - barLeft) / typeCodes.length;
        // dy is negative, so adding multiples of it to barBottom moves the bar top upward.
        float dy = getDy();
        // A fresh copy of axisPaint is made on each draw, and its shader is replaced for every
        // bar.
        barPaint = new Paint(axisPaint);
        for (int i = 0; i < typeCodes.length; i++) {
            // Each recognised code picks a row multiplier, and the top is endY = barBottom +
            // factor·multiplier·dy. For example, with dy = −172 and factor 1, "w" gives barBottom
            // − 860.
            if (typeCodes[i].equals("w")) {
                float a4 = 5f;
                float endY = barBottom + (animate ? progress : 1f) * a4 * dy;
                float endX = barLeft + (i) * dx;
                // The right edge is extended by the stroke width (0.5px copied from axisPaint) so
                // adjacent bars overlap and no seam shows between them.
                RectF rectF = new RectF(endX, endY, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                // Vertical gradient from the bar top to barBottom; CLAMP keeps the end colors
                // beyond that span.
                shader = new LinearGradient(endX, endY, endX, barBottom, Color.parseColor("#E8C73A"), Color.parseColor("#DB6E11"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (typeCodes[i].equals("REM")) {
                float a3 = 4f;
                float endY = barBottom + (animate ? progress : 1f) * a3 * dy;
                float endX = barLeft + (i) * dx;
                RectF rectF = new RectF(endX, endY, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(endX, endY, endX, barBottom, Color.parseColor("#5272F7"), Color.parseColor("#52149A"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (typeCodes[i].equals("N1")) {
                float a2 = 3f;
                float endY = barBottom + (animate ? progress : 1f) * a2 * dy;
                float endX = barLeft + (i) * dx;
                RectF rectF = new RectF(endX, endY, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(endX, endY, endX, barBottom, Color.parseColor("#69F9FF"), Color.parseColor("#3695D1"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (typeCodes[i].equals("N2")) {
                float a1 = 2f;
                float endY = barBottom + (animate ? progress : 1f) * a1 * dy;
                float endX = barLeft + (i) * dx;
                RectF rectF = new RectF(endX, endY, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(endX, endY, endX, barBottom, Color.parseColor("#11CCFF"), Color.parseColor("#1773F0"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (typeCodes[i].equals("N3")) {
                float a = 1f;
                float endY = barBottom + (animate ? progress : 1f) * a * dy;

                float endX = barLeft + (i) * dx;
                RectF rectF = new RectF(endX, endY, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(endX, endY, endX, barBottom, Color.parseColor("#377BFA"), Color.parseColor("#1C2DB4"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);

                canvas.drawRect(rectF, barPaint);
            } else {
                // An unrecognised code ends the method, so no bars after it are drawn in this
                // frame.
                return;
            }
        }
    }

    private void drawLevelBars(Canvas canvas) {
        // Same slot layout as string mode: plot width divided by array length.
        float dx = (barRight - barLeft) / levelValues.length;
        float dy = getDy();
        barPaint = new Paint(axisPaint);
        for (int i = 0; i < levelValues.length; i++) {
            // Level n has height n·dy, so its top meets the row line n that drawRowLabels draws at
            // barBottom + n·dy. With fewer than n rows the bar rises above barTop, and values
            // outside 1 to 7 draw nothing while the loop continues.
            if (levelValues[i] == 1) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 1 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 1 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#F5DE7B"), Color.parseColor("#DB8511"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 2) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 2 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 2 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#1780E2"), Color.parseColor("#014CB2"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 3) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 3 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 3 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#68A1FD"), Color.parseColor("#336BF2"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 4) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 4 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 4 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#01CEFE"), Color.parseColor("#267CFD"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 5) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 5 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 5 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#23EDB2"), Color.parseColor("#09B24E"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 6) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 6 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 6 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#AE57F9"), Color.parseColor("#551751"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            } else if (levelValues[i] == 7) {
                RectF rectF = new RectF(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 7 * dy, barLeft + (i + 1) * dx + barPaint.getStrokeWidth(), barBottom);
                shader = new LinearGradient(barLeft + (i) * dx, barBottom + (animate ? progress : 1f) * 7 * dy, barLeft + (i) * dx, barBottom, Color.parseColor("#FCEDAD"), Color.parseColor("#E3BB34"), Shader.TileMode.CLAMP);
                barPaint.setShader(shader);
                canvas.drawRect(rectF, barPaint);
            }
        }
    }

    private void drawColumnLabels(Canvas canvas) {
        // Labels sit on even ticks. The default labels 0 to 8 land on ticks 0, 2, … 16, with label
        // 8 exactly at barRight; more than nine custom labels run past barRight.
        float dx = getDx();
        if (columnLabels == null || columnLabels.length == 0) {
            for (int i = 0; i < 9; i++) {
                // labelPaint inherits right alignment from axisPaint, so each label's text ends at
                // its tick.
                canvas.drawText(String.valueOf(i), barLeft + (i + i) * dx, barBottom + basePadding * 2, labelPaint);
            }
        } else {
            for (int j = 0; j < columnLabels.length; j++) {
                canvas.drawText(columnLabels[j], barLeft + (j + j) * dx, barBottom + basePadding * 2, labelPaint);
            }
        }


    }

    private void drawRowLabels(Canvas canvas) {
        float dy = getDy();
        // Row label i is right-aligned just left of barLeft, on the gridline at barBottom +
        // (i+1)·dy. With dy from getDy, the last row's line lands exactly on barTop.
        for (int i = 0; i < rowLabels.length; i++) {
            canvas.drawText(String.valueOf(rowLabels[i]), barLeft - basePadding, barBottom + (i + 1) * dy, labelPaint);
            canvas.drawLine(barLeft, barBottom + (i + 1) * dy, barRight, barBottom + (i + 1) * dy, axisPaint);
        }
    }

    /**
     * A null or empty title hides both texts, because drawTitle checks the title first.
     */
    public ChartBar setTitle(String title, String subtitle) {
        this.subtitle = subtitle;
        this.title = title;
        return this;
    }

    /**
     * Width of one of the 16 intervals, matching the 17 ticks of drawGrid.
     */
    private float getDx() {
        return (barRight - barLeft) / 16;
    }

    private float getDy() {
        // Negative because barTop is above barBottom. For example, barTop 140, barBottom 1000 and
        // 5 row labels give −172 per row.
        return (barTop - barBottom) / rowLabels.length;
    }

    @Override
    public void start() {
        // On API 23 and above, the animation starts at once if the view is visible; otherwise a
        // single recheck is posted, and if the view is still hidden then, nothing starts until
        // start() is called again. Below API 23 the start is posted without any visibility check.
        super.start();
        if (Build.VERSION.SDK_INT >= 23) {
            if (isViewVisible(this)) {
                startAnimation();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewVisible(ChartBar.this)) {
                            startAnimation();
                        }
                    }
                });

            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });

        }
    }

    private void startAnimation() {
        // Without animation, progress jumps to the target and one redraw follows. started is left
        // untouched, so repeated calls just redraw.
        if (!animate) {
            progress = targetProgress;
            invalidate();
            return;
        }
        // Once started, further calls do nothing until setStarted(false) resets the flag.
        if (started) {
            return;
        }
        started = true;
        // Animates progress from 0 to targetProgress over duration milliseconds. Each frame stores
        // the value and invalidates, so onDraw scales bar heights by it; the first frame, at 0,
        // shows no bars.
        animator = ValueAnimator.ofFloat(0, targetProgress).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Passing false lets the next start() replay the animation from 0.
     */
    public ChartBar setStarted(boolean started) {
        this.started = started;
        return this;
    }

    /**
     * Overloads View's setOnClickListener rather than replacing it; the listener is called only
     * when cbClickable is true and the touch falls in the region onTouchEvent tests.
     */
    public void setOnClickListener(IndexListener listener, int index) {
        clickIndex = index;
        this.listener = listener;
    }


}
