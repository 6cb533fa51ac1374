/*
 * Started service that puts the app in the foreground with an ongoing, low-importance notification
 * until it is destroyed. It serves no binding. On Android O and later, the notification channel is
 * created before the notification that uses it is posted.
 */
package com.eldatia.activity.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.eldatia.activity.R;

/** Keeps the process in the foreground (with a notification) while a night's sleep session runs. */
public class ForegroundService extends Service {
    private static final String CHANNEL = "sleep_session";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26; creating the channel again with the same id on each
        // start leaves the existing one in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Id 1 identifies this notification; each later start command re-posts under the same id.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("睡眠监测中")
                .setOngoing(true)
                .build());
        // START_STICKY lets the system restart the service after killing it, possibly with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
