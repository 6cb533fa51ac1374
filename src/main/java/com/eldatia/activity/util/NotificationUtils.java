/*
 * Checks whether the app may post notifications and, if it may not, shows a dialog that can open
 * the system notification settings. checkNotificationPermission is the entry point. It asks
 * areNotificationsEnabled2, which picks a reflection-based check by API level. If that check
 * reports disabled, it calls showNotificationGuide, whose confirm button calls
 * openNotificationSettings.
 */
package com.eldatia.activity.util;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.eldatia.activity.view.DeleteAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 推送打开引导界面
 */
public class NotificationUtils {

    private static int delayMillis = 5000;

    //去打开通知
    public static void openNotificationSettings(Context context) {
            String packageName = context.getPackageName();
            int uid = context.getApplicationInfo().uid;
            Intent intent = new Intent();
            // API 26 and later use the public package extra. API 21 to 25 pass the package and uid
            // under the keys app_package and app_uid. API 19 opens the app's details page through
            // a package: URI, and anything older opens the general settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                intent.putExtra("app_uid", uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
            } else {
                intent.setAction(Settings.ACTION_SETTINGS);
            }
            // No new-task flag is added, so the context passed in should be an Activity.
            context.startActivity(intent);

    }

    //检查通知权限
    public static void checkNotificationPermission(Context context) {
        // Only the disabled case acts; when notifications are enabled nothing happens.
        if (areNotificationsEnabled2(context)) {
        } else {
            showNotificationGuide(context);
        }
    }

    //弹窗引导用户打开消息通知
    public static void showNotificationGuide(final Context context) {
            final DeleteAlertDialog dialog = new DeleteAlertDialog(context);
            if (!dialog.isShowing()) {
                dialog.setTitle("提示");
                dialog.setMessage("检测到您还没有打开消息通知是否去打开");
                dialog.setYesButton("去打开", new DeleteAlertDialog.YesListener() {
                    @Override
                    public void onYes() {
                        openNotificationSettings(context);
                        dialog.dismiss();
                    }
                });
                dialog.setNoButton("暂不打开", new DeleteAlertDialog.NoListener() {
                    @Override
                    public void onNo() {
                        dialog.dismiss();
                        // Declining only dismisses the dialog and shows a long toast; the choice
                        // is not stored, so the next checkNotificationPermission call asks again.
                        Toast.makeText(context,"提醒设置失败，提醒功能需要开启通知权限，请重新设置！",Toast.LENGTH_LONG).show();
                    }
                });
                dialog.show();
            }

    }

    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled2(Context context) {
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        boolean isOpened = notificationCompat.areNotificationsEnabled();
        // Returns true below API 19 without checking. API 19 to 25 use the AppOps check and API 26
        // and later use the notification-service check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return isNotificationOpAllowed(context);
            } else {
                return isNotificationEnabledViaService(context);
            }
        } else {
            return true;
        }
    }

    /**
     * 通过反射方式获取应用通知权限
     */
    private static boolean isNotificationOpAllowed(Context context) {
        final AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the argument passed to get is ignored.
            // checkOpNoThrow returns 0 (AppOpsManager.MODE_ALLOWED) for an allowed op, and only
            // that result counts as enabled.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return (Integer) checkOpNoThrowMethod.invoke(ops, value, uid, pkg) == 0;
        } catch (Exception e) {
            // Any reflection failure reports disabled, which makes checkNotificationPermission
            // show the guide.
            return false;
        }
    }

    /**
     * 通过反射方式获取应用通知权限
     */
    private static boolean isNotificationEnabledViaService(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is a hidden method of NotificationManager. setAccessible lets reflection
            // call it, and then the hidden areNotificationsEnabledForPackage on the service object
            // it returns.
            Method sService = mNotificationManager.getClass().getDeclaredMethod("getService");
            sService.setAccessible(true);
            Object iNotificationManager = sService.invoke(mNotificationManager);
            Method method = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            return (boolean) method.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
            // Unlike the AppOps path, a reflection failure here reports enabled, so no guide is
            // shown.
            return true;
        }
    }

}
