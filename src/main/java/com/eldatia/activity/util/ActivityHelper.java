package com.eldatia.activity.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Holds the sleep session's activity, weakly, for the session's code. */
public class ActivityHelper {
    private static ActivityHelper instance;
    private WeakReference<Activity> activity;

    public static ActivityHelper getInstance() {
        if (instance == null) instance = new ActivityHelper();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
