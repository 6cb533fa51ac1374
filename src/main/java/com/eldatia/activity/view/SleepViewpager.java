/*
 * ViewPager that can page vertically by swapping touch axes and repositioning pages. Incoming
 * vertical drags are rescaled into horizontal ones that ViewPager's own paging logic understands.
 * A page transformer then moves each page from its horizontal slot into a vertical stack.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** ViewPager that pages vertically after setOrientation(VERTICAL). */
public class SleepViewpager extends ViewPager {
    public static final int HORIZONTAL = 0, VERTICAL = 1;
    private boolean vertical;

    public SleepViewpager(Context context) {
        super(context);
    }

    public SleepViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        vertical = orientation == VERTICAL;
        // In vertical mode, the horizontal overscroll glow would not match the motion, so it is
        // turned off.
        setOverScrollMode(vertical ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Pages are laid out side by side; this moves each one below the previous instead.
        setPageTransformer(false, !vertical ? null : new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal offset ViewPager gives the page and shifts it by whole
                // heights instead; position 1 puts the page one screen below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    /** A vertical drag is handed to ViewPager as a horizontal one. */
    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        // Each axis is scaled to the other's length; on a 1080x1920 view, a touch at (0, 1920)
        // becomes (1080, 0).
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!vertical) return super.onInterceptTouchEvent(ev);
        boolean intercept = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping twice restores the original coordinates, so children still get the real touch
        // point when the drag is not intercepted.
        swapXY(ev);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(vertical ? swapXY(ev) : ev);
    }
}
