package com.eldatia.activity.view.guideView;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects the settings of one guide overlay; createGuide()/build() make it. */
public class GuideBuilder {
    public static final int RECTANGLE = 0, CIRCLE = 1;

    public interface GuideListener {
        void onShown();

        void onDismiss();
    }

    View target;
    int alpha = 150;
    int graphStyle = RECTANGLE;
    boolean overlayTarget = true;
    boolean outsideTouchable;
    boolean dismissOnTouch = true;
    boolean cancelable = true;
    int exitAnimationId;
    int duration;
    GuideListener listener;
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        target = view;
        return this;
    }

    /** Darkness of the mask, 0..255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Shape of the hole around the target: RECTANGLE or CIRCLE. */
    public GuideBuilder setGraphStyle(int style) {
        graphStyle = style;
        return this;
    }

    public GuideBuilder setShape(int shape) {
        return setGraphStyle(shape);
    }

    /** true: the mask also takes taps on the target; false: they reach the target. */
    public GuideBuilder setOverlayTarget(boolean overlay) {
        overlayTarget = overlay;
        return this;
    }

    /** true: taps outside the target also reach the screen beneath. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    /** true: a tap anywhere dismisses; false: only a tap on the target does. */
    public GuideBuilder setDismissOnTouch(boolean dismiss) {
        dismissOnTouch = dismiss;
        return this;
    }

    /** Whether Back dismisses the guide. */
    public GuideBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GuideBuilder setExitAnimationId(int animId) {
        exitAnimationId = animId;
        return this;
    }

    /** Fade-in time in ms. */
    public GuideBuilder setDuration(int ms) {
        duration = ms;
        return this;
    }

    public void setOnVisibilityChangedListener(GuideListener listener) {
        this.listener = listener;
    }

    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideView createGuide() {
        return new GuideView(this);
    }

    public GuideView build() {
        return createGuide();
    }
}
