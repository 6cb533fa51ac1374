package com.eldatia.activity;

import com.eldatia.activity.application.MyApplication;

/** The app as each test starts it: a new process, so the static caches of an earlier test's app start empty. */
public class FreshApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            AppDriver.freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
