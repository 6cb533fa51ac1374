package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the moon: the night is being monitored. */
public class MoonGuideComponent extends TextComponent {
    public MoonGuideComponent() {
        super("睡眠监测进行中，安心入睡", GradientDrawable.RECTANGLE, 12);
    }
}
