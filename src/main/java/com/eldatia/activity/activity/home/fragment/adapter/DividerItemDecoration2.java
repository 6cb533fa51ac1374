/*
 * Draws a divider after each visible RecyclerView child, either below it (orientation 1) or to its
 * right (orientation 0). getItemOffsets reserves dividerSize pixels in that direction so the
 * layout leaves a gap. onDraw then paints the divider into that same gap on every pass. The
 * drawable comes from the theme's listDivider unless a drawable resource id is passed.
 */
package com.eldatia.activity.activity.home.fragment.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分隔线
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    /**
     * This array has a single attribute, so obtainStyledAttributes returns the theme's listDivider
     * drawable at index 0.
     */
    private static final int[] attrs = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;// 1 为竖直方向，0 为水平方向

    private Paint paint;
    /**
     * Thickness in pixels of both the reserved gap and the drawn band. It stays 2 unless the
     * drawable-id constructor replaces it with the drawable's intrinsic height.
     */
    private int dividerSize = 2;

    public DividerItemDecoration2(Context context, int orientation) {
        // Only 0 and 1 are accepted; any other orientation throws at construction.
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        final TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        // The TypedArray is recycled as soon as the drawable has been read from it.
        a.recycle();
    }

    public DividerItemDecoration2(Context context, int orientation, @DrawableRes int drawableId) {
        // The chained constructor loads the theme divider first, and the next line replaces it
        // with the given drawable.
        this(context, orientation);
        divider = ContextCompat.getDrawable(context, drawableId);
        // The intrinsic height sets the size in both orientations, so in orientation 0 the band's
        // width equals the drawable's height.
        dividerSize = divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == 1) {
            // Orientation 1 adds only a bottom inset, so each child gets dividerSize pixels of
            // empty space beneath it.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // The band spans the parent's full width inside its left and right padding.
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting at the child's bottom plus its bottom margin places the band in the gap
            // reserved by getItemOffsets; for example, bottom 100, margin 4 and size 2 give a band
            // from y 104 to 106.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // With no divider drawable nothing is drawn from it, but getItemOffsets still reserves
            // the gap.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This mirrors the vertical case on the x axis: the band starts at the child's right
            // edge plus its right margin and spans the parent's height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
