// Stand-in for the GifView library (com.ant.liao): plays a GIF resource with android.graphics.Movie, looping.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    public enum GifImageType { WAIT_FINISH, SYNC_DECODER, COVER }

    private Movie movie;
    private long start;
    private GifImageType type = GifImageType.SYNC_DECODER;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImage(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        start = 0;
        invalidate();
    }

    /**
     * The type is only stored here, so every type plays alike; in the library it sets how frames
     * show while the GIF still decodes.
     */
    public void setGifImageType(GifImageType type) {
        this.type = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) return;
        long now = SystemClock.uptimeMillis();
        if (start == 0) start = now;
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) invalidate();
    }
}
