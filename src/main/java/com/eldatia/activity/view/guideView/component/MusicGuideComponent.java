package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the music icon: smart or chosen sleep-aid music. */
public class MusicGuideComponent extends TextComponent {
    public MusicGuideComponent() {
        super("点击切换助眠音乐模式", GradientDrawable.RECTANGLE, 12);
    }
}
