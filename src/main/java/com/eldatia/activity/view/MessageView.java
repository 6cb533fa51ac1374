/*
 * Draws a message icon bitmap with an optional red badge circle that holds white bold text.
 * setText and setShow store the new state, recreate the paints and request a redraw. onDraw
 * measures the text, places the icon vertically by an offset taken from either the icon width or
 * the text size, and when show is true draws the badge centered on the icon's right edge. The
 * setters and onDraw are synchronized on the same instance, and setText must run before the first
 * draw because onDraw reads the text length.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.eldatia.activity.R;

public class MessageView extends View {
    private Paint circlePaint = null;
    private Paint textPaint = null;
    private String text;
    private int yellowColor;
    private int redColor;
    private int whiteColor;
    /**
     * Divisor applied to the icon width to get the default badge offset and radius.
     */
    private int iconRatio = 6;
    private boolean show;

    public MessageView(Context context) {
        this(context, null);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public synchronized void setText(String text) {
        this.text = text;
        initPaints();
        invalidate();
    }

    public synchronized void setShow(boolean show) {
        this.show = show;
        initPaints();
        invalidate();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colors are reloaded from resources on every setter call, because the paints are
        // recreated each time.
        yellowColor = getResources().getColor(R.color.yellow);
        redColor = getResources().getColor(R.color.red);
        whiteColor = getResources().getColor(R.color.white);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Math.min(getWidth(), getHeight());
        Math.min(getWidth(), getHeight());
        Rect rect = new Rect();
        textPaint.setColor(whiteColor);
        textPaint.setTextSize(25);
        textPaint.setFakeBoldText(true);
        textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_message);
        // Text bounds are measured from the baseline, so centerY is usually negative. The offset
        // switches to the distance from the baseline origin to the text center only when either
        // half-extent exceeds width/6. Example: a 60 px icon gives 10, and bounds (1,-18,13,0)
        // give center (7,-9); neither exceeds 10, so 10 stays.
        int offsetIndex = bitmap.getWidth() / this.iconRatio;
        int width = bitmap.getWidth();
        int inoutCircleRadius = rect.centerX() - offsetIndex;
        int tmp = rect.centerY() - offsetIndex;
        if (inoutCircleRadius > 0 || tmp > 0) {
            offsetIndex = (int) Math.sqrt(rect.centerX() * rect.centerX() + rect.centerY() * rect.centerY());
        }
        canvas.drawBitmap(bitmap, 0, offsetIndex, this.circlePaint);
        if (this.show) {
            // The badge radius and the height of its center both equal this offset, 15 in the
            // example.
            offsetIndex += 5;
            drawCircle(canvas, offsetIndex, width);
            drawMessageText(canvas, offsetIndex, width, rect);
        }
    }

    private void drawMessageText(Canvas canvas, int x, int y, Rect rect) {
        // Starting the left-aligned text at the icon width minus its center x, with the baseline
        // at the offset minus center y, puts the text's middle on the circle center: x 53 and
        // baseline 24 in the example.
        int outCircleX = y - rect.centerX();
        int outCircleY = x - rect.centerY();
        canvas.drawText(this.text, outCircleX, outCircleY, this.textPaint);
    }

    private void drawCircle(Canvas canvas, int x, int rx) {
        this.circlePaint.setColor(redColor);
        canvas.drawCircle(rx, x, x, this.circlePaint);
    }
}
