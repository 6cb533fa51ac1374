// Stand-in for the CircleProgressBar library (com.dinuscxj): a ring filled clockwise by progress/max,
// with the progress text from a ProgressFormatter in the middle (none drawn when the formatter is null).
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max = 100;
    private ProgressFormatter formatter = new ProgressFormatter() {
        @Override
        public CharSequence format(int progress, int max) {
            return (int) (100f * progress / max) + "%";
        }
    };

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The library's custom XML attributes (colours, stroke, style) are ignored here; the ring is
     * always drawn in fixed white shades.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        if (formatter != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getHeight() / 4f);
            canvas.drawText(String.valueOf(formatter.format(progress, max)), getWidth() / 2f,
                    getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
