package com.eldatia.activity.util;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the screen on while the sleep session's window shows. */
public class WindowHelper {
    private static WindowHelper instance;

    public static WindowHelper getInstance() {
        if (instance == null) instance = new WindowHelper();
        return instance;
    }

    public void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
