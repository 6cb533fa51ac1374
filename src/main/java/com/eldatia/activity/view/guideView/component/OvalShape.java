package com.eldatia.activity.view.guideView.component;

import android.graphics.drawable.GradientDrawable;

/** Hint for the start button, in an oval. */
public class OvalShape extends TextComponent {
    public OvalShape() {
        super("佩戴好设备后，点击开始睡眠", GradientDrawable.OVAL, 0);
    }
}
