package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the bedtime-reminder icon, in a rounded rectangle. */
public class RoundRectShape extends TextComponent {
    public RoundRectShape() {
        super("点击设置睡眠提醒", GradientDrawable.RECTANGLE, 12);
    }
}
