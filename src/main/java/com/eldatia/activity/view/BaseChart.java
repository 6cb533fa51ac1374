/*
 * Base View for charts. Every constructor funnels into the three-argument one, which calls the
 * overridable applyAttributes hook, and start() is the hook subclasses use to begin drawing. It
 * also supplies a visibility test and sp/dp to pixel conversions.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class BaseChart extends View {
    public final String className = getClass().getName();

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, before subclass field initializers. An override must not rely
        // on them, and a field it sets is overwritten afterwards if that field has an initializer.
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs) {

    }

    public void start() {

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public boolean isViewVisible(View view) {
        Rect rect = new Rect();
        if (view.getGlobalVisibleRect(rect)) {
            // Visible means the full measured width and at least 80% of the height are on screen:
            // a 400x200 view showing 400x170 passes, since 170 ≥ 160.
            if (rect.width() >= view.getMeasuredWidth() && rect.height() >= view.getMeasuredHeight() * 0.8) {
                return true;
            }
        }
        return false;
    }

    protected float spToPx(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    protected float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Uses system density and rounds by adding 0.5: 8 dp at density 3 gives 24.
     */
    protected int dpToPxInt(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }


}
