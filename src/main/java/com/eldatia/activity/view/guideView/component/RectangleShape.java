package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the smart-wake icon, in a rectangle. */
public class RectangleShape extends TextComponent {
    public RectangleShape() {
        super("点击设置智能唤醒", GradientDrawable.RECTANGLE, 0);
    }
}
