package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the Bluetooth icon, in a circle. */
public class CircleShape extends TextComponent {
    public CircleShape() {
        super("点击连接睡眠仪", GradientDrawable.OVAL, 0);
    }
}
