/*
 * Reads and writes string, boolean and int values in one private preferences file, which is cached
 * in a static field after the first lookup. Writes use commit, so they are saved synchronously
 * before each put method returns.
 */
package com.eldatia.activity.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能描述:键值对存储工具类
 */

public class PrefsUtils {
    /**
     * Set from whichever Context arrives first; Context arguments in later calls are not used to
     * look the file up again.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SharePreferenceUtils", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor prefs = getPrefs(context).edit();
        prefs.putString(key, value);
        // commit blocks the calling thread until the write finishes.
        prefs.commit();
    }

    public static String getString2(Context context, String key) {
        // A missing key yields an empty string; use getStringOrDefault to pick another fallback.
        return getPrefs(context).getString(key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor prefs = getPrefs(context).edit();
        prefs.putBoolean(key, value);
        prefs.commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor prefs = getPrefs(context).edit();
        prefs.putInt(key, value);
        prefs.commit();
    }

    public static int getInt2(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

}
