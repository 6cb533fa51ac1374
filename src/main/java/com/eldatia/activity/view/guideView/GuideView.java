/*
 * Attaches a full-window Mask frame to the activity's decor view. Mask paints a translucent black
 * layer, clears a rectangle or circle over the target, and stacks the builder's component views
 * beside that hole. The hole is recomputed from the target's window position at each layout pass.
 * Touches and the Back key end in close, which removes the frame at once, after one posted
 * message, or after the exit animation. The mask field is the only state carried across calls:
 * show sets it and close clears it first.
 */
package com.eldatia.activity.view.guideView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * A guide overlay: dims the activity's window except a hole over the target view, shows the
 * components next to the hole and closes on a tap (or Back), then calls the listener's onDismiss.
 */
public class GuideView {
    /**
     * Read live at every event rather than copied, so setCancelable takes effect even while the
     * guide shows.
     */
    private final GuideBuilder builder;
    private boolean checkLocInWindow = true;
    /**
     * Non-null from show until close begins; show returns while it is set and close returns while
     * it is null.
     */
    private Mask mask;

    GuideView(GuideBuilder builder) {
        this.builder = builder;
    }

    /** true (the default): show() does nothing while the target is not laid out in a window. */
    public void setShouldCheckLocInWindow(boolean check) {
        checkLocInWindow = check;
    }

    public void setCancelable(boolean cancelable) {
        builder.cancelable = cancelable;
    }

    public void show(Activity activity) {
        View target = builder.target;
        if (mask != null || target == null) return;
        // No window or zero width means there is no place for the hole; mask stays null, so a
        // later call can still show.
        if (checkLocInWindow && (target.getWindowToken() == null || target.getWidth() == 0)) return;
        mask = new Mask(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            mask.addView(component.getView(inflater), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Focus lets Back key events reach Mask.dispatchKeyEvent; the Mask constructor makes it
        // focusable in touch mode for this.
        mask.requestFocus();
        if (builder.duration > 0) {
            mask.setAlpha(0f);
            mask.animate().alpha(1f).setDuration(builder.duration);
        }
        if (builder.listener != null) builder.listener.onShown();
    }

    /** Removes the guide without calling the listener. */
    public void dismiss() {
        close(false);
    }

    private void close(final boolean byUser) {
        final Mask m = mask;
        if (m == null) return;
        // Cleared before removal, so touches during an exit animation return early above and show
        // can attach a new mask at once.
        mask = null;
        final Runnable remove = new Runnable() {
            @Override
            public void run() {
                if (m.getParent() != null) ((ViewGroup) m.getParent()).removeView(m);
                if (byUser && builder.listener != null) builder.listener.onDismiss();
            }
        };
        if (builder.exitAnimationId != 0) {
            Animation exit = AnimationUtils.loadAnimation(m.getContext(), builder.exitAnimationId);
            exit.setFillAfter(true);
            m.startAnimation(exit);
            m.postDelayed(remove, exit.getDuration());
        } else if (byUser) {
            m.post(remove); // not while the touch is still being dispatched
        } else {
            remove.run();
        }
    }

    private class Mask extends FrameLayout {
        private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();
        private boolean downInTarget;

        Mask(Context context) {
            super(context);
            setWillNotDraw(false);
            setFocusable(true);
            setFocusableInTouchMode(true);
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View target = builder.target;
            // Example: target at window (40, 300) with size 200x80 and mask at (0, 0) gives the
            // hole (40, 300, 240, 380) in mask coordinates.
            int[] at = new int[2], own = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(own);
            float left = at[0] - own[0], top = at[1] - own[1];
            hole.set(left, top, left + target.getWidth(), top + target.getHeight());
            // Components stack below the hole when it is in the upper half, above it otherwise.
            boolean below = hole.centerY() < getHeight() / 2f;
            int gap = (int) (12 * getResources().getDisplayMetrics().density);
            float y = below ? hole.bottom + gap : hole.top - gap;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                // Centred on the hole and clamped to the mask: centre 140 with width 300 gives
                // -10, raised to 0.
                int x = (int) Math.max(0, Math.min(hole.centerX() - w / 2f, getWidth() - w));
                int cy = (int) (below ? y : y - h);
                child.layout(x, cy, x + w, cy + h);
                // Example below a hole ending at 380 with gap 24 (12dp at density 2): the first
                // child's top is 404; with height 100 the next top is 528.
                y = below ? y + h + gap : y - h - gap;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The offscreen layer means CLEAR erases only the dim fill drawn here, not the
            // activity pixels under the mask.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            if (builder.graphStyle == GuideBuilder.CIRCLE) {
                // The radius is half the longer side, so a 200x80 hole clears a circle of radius
                // 100 covering the whole rectangle.
                canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, eraser);
            } else {
                canvas.drawRect(hole, eraser);
            }
            canvas.restoreToCount(save);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean inTarget = hole.contains(ev.getX(), ev.getY());
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downInTarget = inTarget;
                // A down in the hole passes through unless overlayTarget; a down outside passes
                // through only when outsideTouchable. Returning false on down means the rest of
                // that gesture never comes here.
                if (inTarget ? !builder.overlayTarget : builder.outsideTouchable) {
                    // The touch goes on to the screen beneath.
                    if (inTarget || builder.dismissOnTouch) close(true);
                    return false;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP && (downInTarget || builder.dismissOnTouch)) {
                // Closes on release when the gesture began in the hole, or anywhere when
                // dismissOnTouch; other outside taps are consumed without closing.
                close(true);
            }
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
            // Only the release closes, and both press and release are consumed, so with cancelable
            // false Back does nothing.
            if (event.getAction() == KeyEvent.ACTION_UP && builder.cancelable) close(true);
            return true;
        }
    }
}
