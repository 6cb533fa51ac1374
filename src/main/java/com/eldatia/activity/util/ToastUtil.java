/*
 * Shows short toasts from any thread by posting each one to a main-looper handler. Every overload
 * funnels into show(Context, CharSequence), which picks the context before posting.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldatia.activity.application.MyApplication;

/** Short toasts, callable from any thread (posted to the main looper). */
public class ToastUtil {
    /**
     * A single handler on the main looper is shared by all calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final CharSequence msg) {
        // Taking the application context keeps the posted runnable from holding an activity; a
        // null context uses the app-wide one.
        final Context app = (context != null ? context : MyApplication.getAppContext()).getApplicationContext();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(CharSequence msg) { show(null, msg); }
    public static void showToast(Context context, CharSequence msg) { show(context, msg); }
    public static void showToast(CharSequence msg) { show(null, msg); }
}
