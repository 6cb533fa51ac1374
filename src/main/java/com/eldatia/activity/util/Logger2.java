/*
 * Logging facade over android.util.Log. Every method forwards one message at info, debug or error
 * level, under the fixed app tag or a caller's tag. Several names are aliases that reach the same
 * level, and no method holds state beyond the single eager instance.
 */
package com.eldatia.activity.util;

import android.util.Log;

/** App log: a thin android.util.Log wrapper, usable from any thread and before the app context exists. */
public class Logger2 {
    private static final String TAG = "eldatia";
    /**
     * Created when the class loads, so getInstance needs no lazy check or locking.
     */
    private static final Logger2 INSTANCE = new Logger2();

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log is never handed null.
     */
    public void log(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public void log(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    /**
     * error, e and logError all log at error level; log, info, logMessage and logTagged all log at
     * info level.
     */
    public void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public void logError(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public void logError(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public void logMessage(String msg) { Log.i(TAG, String.valueOf(msg)); }
    /**
     * Prefixes the name with "screen: " and keeps the default tag.
     */
    public void logScreen(String screen) { Log.i(TAG, "screen: " + screen); }
    public void logTagged(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
}
