/*
 * Frame that takes over an activity's content view and lets the user drag it right from the left
 * edge to close the activity. ViewDragHelper tracks the gesture, and only an edge drag captures
 * the content. On release, the content settles either fully open or fully off-screen, and reaching
 * the right edge finishes the activity without a transition.
 */
package com.eldatia.activity.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Wraps an activity's content: dragging it right from the left edge finishes the activity. */
public class SlideBackLayout extends FrameLayout {
    private final Activity activity;
    private final ViewDragHelper dragHelper;
    private View content;

    public SlideBackLayout(Context context) {
        super(context);
        // The context must be the Activity itself, or this cast throws.
        activity = (Activity) context;
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Direct touches never capture a child; only onEdgeDragStarted does.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // content is set by attachToWindow, so that must run before any edge drag.
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between its resting place and one full width to the right; the
                // vertical position keeps the default clamp at 0.
                return Math.min(Math.max(0, left), getWidth());
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero range is what lets the helper treat horizontal motion as a drag.
                return getWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A fling faster than 1000 px/s, or a drag past a third of the width, closes; on
                // 1080 px that threshold is 360.
                boolean close = xvel > 1000 || child.getLeft() > getWidth() / 3;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                // Starts the settle animation, which computeScroll then drives frame by frame.
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                if (left >= getWidth() && !activity.isFinishing()) {
                    activity.finish();
                    // The content has already slid away, so the default exit animation is
                    // suppressed.
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** Moves the activity's content into this layout. */
    public void attachToWindow() {
        // A second call is a no-op once this layout is in the window.
        if (getParent() != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Takes the decor view's first child as the content; it must be called after the
        // activity's window has its layout.
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Returning true keeps this layout receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps scheduling frames until the settle animation ends.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }
}
