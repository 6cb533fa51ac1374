/*
 * Keeps a static, app-wide list of open activities in push order, so the last entry is the top.
 * Each activity should be pushed when created. finish removes and finishes a single one, and
 * finishAll finishes everything, oldest first. Every method recreates the list if it is null.
 */
package com.eldatia.activity.util.lifecycle;

import android.app.Activity;

import com.eldatia.activity.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc:管理所有activity生命周期
 */

public class ActivityStack {
    /**
     * The list holds references to the activities until finish or finishAll removes them.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    /**
     * 每次新建activity 都要执行此方法
     */
    public static void push(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(activity);
    }

    /**
     * 关闭activity
     */
    public static void finish(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        if (activities.size() > 0) {
            // Activities that were never pushed are left open, because finish() runs only when
            // removal succeeds.
            if (activities.remove(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * 获取topActivity
     */
    public static Activity getTopActivity() {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        if (activities.size() > 0) {
            // The most recently pushed activity still listed; null when the list is empty.
            Activity result = activities.get(activities.size() - 1);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * 关闭全部activity
     */
    public static void finishAll() {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        while (activities.size() > 0) {
            // Removing index 0 each time finishes the oldest first and leaves the list empty.
            Activity result = activities.remove(0);
            Logger2.getInstance().log("acticity finish:" + result.toString());
            result.finish();
        }
    }
}
