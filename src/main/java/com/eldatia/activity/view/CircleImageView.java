/*
 * Draws its image clipped to a circle. onMeasure records the view size and a radius of half the
 * shorter side, and onDraw paints a circle filled by a BitmapShader of the drawable's bitmap,
 * scaled so the bitmap covers the whole view. Drawables that are not BitmapDrawable are drawn by
 * AppCompatImageView unchanged.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    private Paint paint = new Paint();
    private float radius;
    private Matrix matrix;
    private float viewWidth, viewHeight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Half the shorter side keeps the circle inside the view; for example, 200x100 gives
        // radius 50.
        radius = Math.min(viewWidth, viewHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!(getDrawable() instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        // The shader is rebuilt on every draw, so a new drawable or size takes effect.
        paint.setShader(createBitmapShader());
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, paint);
    }

    private BitmapShader createBitmapShader() {
        // onDraw calls this only when the drawable is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // The larger ratio makes both scaled dimensions cover the view. There is no translation,
        // so the image is anchored at the top-left. For example, a 200x100 view with a 400x400
        // bitmap gives scale 0.5 and a 200x200 image, of which the circle shows x 50–150, y 0–100.
        float scale = Math.max(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight());
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        return shader;
    }
}
