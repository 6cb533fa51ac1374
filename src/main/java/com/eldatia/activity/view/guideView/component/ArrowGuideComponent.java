package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the up arrow: the data page is one swipe up. */
public class ArrowGuideComponent extends TextComponent {
    public ArrowGuideComponent() {
        super("上滑查看睡眠数据", GradientDrawable.RECTANGLE, 12);
    }
}
