package com.eldatia.activity.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.eldatia.activity.R;

/** Window setup shared by activities: status bar tint. */
public class InjectUtil {

    /** Called right after setContentView: tints the status bar with the app's dark primary colour. */
    public static void inject(Activity activity) {
        applyStatusBar(activity.getWindow(), activity.getResources().getColor(R.color.colorPrimaryDark), 1f);
    }

    /** Tints the status bar with color, its alpha scaled by alpha (0..1). */
    public static void applyStatusBar(Window window, int color, float alpha) {
        if (Build.VERSION.SDK_INT < 21) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
