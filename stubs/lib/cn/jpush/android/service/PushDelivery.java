// Stand-in for the JPush push service's side (not an SDK class): sends the app's receivers the intents the real service
// sends (REGISTRATION; MESSAGE_RECEIVED; NOTIFICATION_RECEIVED plus a status-bar notification whose tap sends
// NOTIFICATION_OPENED), when a test or the start example asks. Nothing is delivered while JPushInterface.stopPush holds.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class PushDelivery {
    private static int lastId;

    /** Announces the registration id, as the service does once registration completes. */
    public static void registration(Context context) {
        send(context, new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, JPushInterface.getRegistrationID(context)));
    }

    /** A custom (pass-through) message; false when push is stopped. */
    public static boolean message(Context context, String message, String extras) {
        if (stopped(context)) return false;
        send(context, new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", message)
                .putExtra("cn.jpush.android.EXTRA", extras).putExtra("cn.jpush.android.MSG_ID", "" + ++lastId));
        return true;
    }

    /** A notification: shown in the status bar and announced to the app; false when push is stopped. */
    public static boolean notification(Context context, String title, String alert, String extras) {
        if (stopped(context)) return false;
        int id = ++lastId;
        Bundle bundle = new Bundle();
        bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        bundle.putString("cn.jpush.android.ALERT", alert);
        bundle.putString("cn.jpush.android.EXTRA", extras);
        bundle.putInt("cn.jpush.android.NOTIFICATION_ID", id);
        bundle.putString("cn.jpush.android.MSG_ID", "" + id);
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtras(bundle)
                .addCategory(context.getPackageName()).setPackage(context.getPackageName());
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new Notification.Builder(context, "jpush").setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title).setContentText(alert).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE)).build());
        send(context, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtras(bundle));
        return true;
    }

    private static boolean stopped(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getBoolean("stopped", false);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.addCategory(context.getPackageName()).setPackage(context.getPackageName()));
    }
}
