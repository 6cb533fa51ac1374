// Stand-in for the JPush client (cn.jpush.android.api): no push service is reached. The registration id is made
// once per install and kept in SharedPreferences; init announces it with the REGISTRATION broadcast JPush sends.
// Messages reach the app only when a test or the start example hands them to cn.jpush.android.service.PushDelivery.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d("JPush", "init, registration id " + getRegistrationID(context));
        cn.jpush.android.service.PushDelivery.registration(context);
    }

    // stopPush/resumePush: the stopped state is kept with the registration id; PushDelivery delivers nothing while stopped.
    public static void stopPush(Context context) {
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit().putBoolean("stopped", false).apply();
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
