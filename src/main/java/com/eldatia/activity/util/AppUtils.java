/*
 * Keeps one lazily created instance that offers device and UI helpers: time formatting, wake-lock
 * and lock-screen control, opening activities, error and message dialogs, dp-to-pixel conversion
 * and a phone-number check. The wake-lock helpers share the wakeLock and keyguardLock fields.
 * acquireWakeLock or wakeUpScreen should therefore be followed later by releaseWakeLock, which
 * frees whichever lock is current and brings the lock screen back.
 */
package com.eldatia.activity.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.view.Display;

import com.eldatia.activity.R;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class AppUtils {
    private static AppUtils instance;
    /**
     * Shared by acquireWakeLock, wakeUpScreen and releaseWakeLock; it holds at most one lock and
     * is null after release.
     */
    private PowerManager.WakeLock wakeLock; // 电源锁
    /**
     * Set by wakeUpScreen and cleared by releaseWakeLock once the lock screen has been re-enabled.
     */
    private KeyguardManager.KeyguardLock keyguardLock;
    private  static long lastTimestamp;
    private AppUtils(){
    }
    //获取单例
    public static AppUtils getInstance(){
        if(instance == null){
            synchronized (AppUtils.class){
                if(instance == null){
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }
    // 获取当前时间，精确到秒
    public String getCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis(); // 获取当前时间的时间戳，单位为毫秒
        // A new formatter is made on each call, so concurrent callers never share SimpleDateFormat
        // state; the result uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 定义时间格式
        String time = dateFormat.format(currentTimeMillis); // 将时间戳格式化为字符串

        return  time;
    }
    // 将时间戳格式化为  yyyy-MM-dd HH-mm-ss 格式
    public String formatTime(long timestamp){
        // Unlike getCurrentTime, the time part is joined by hyphens instead of colons.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss"); // 定义时间格式
        String  time = dateFormat.format(timestamp); // 将时间戳格式化为字符串
        return time;
    }
    //获取电源锁，保持CPU运行
    public void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            // Built once and reused on later calls; a partial lock keeps the CPU running while the
            // screen may turn off.
            wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyUtils:eldatia");
        }

        if (wakeLock != null) {
            // With reference counting turned off, a single release frees the lock no matter how
            // often acquire ran, which matches releaseWakeLock calling release once.
            wakeLock.acquire();
            // 关闭引用计数
            wakeLock.setReferenceCounted(false);
            Logger2.getInstance().log("电源锁获取了");
        }
    }
    //释放电源锁
    public void releaseWakeLock() {
        if (wakeLock != null) {
            // Nulling the field makes the next acquireWakeLock build a fresh partial lock instead
            // of reusing the released one.
            wakeLock.release();
            wakeLock = null;
            Logger2.getInstance().log("电源锁释放了");
        }
        // The lock screen that wakeUpScreen turned off comes back.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }
    //解除锁屏并点亮屏幕
    public void wakeUpScreen(Context context) {
        //解除锁屏状态
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("unLock");
        // Each call replaces keyguardLock, so releaseWakeLock re-enables only the most recent one.
        keyguardLock.disableKeyguard();

        //获取wakeLock 点亮屏幕并保持开启
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A lock still held from acquireWakeLock is released first because the field is about to
        // be overwritten with the screen lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:bright");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; the screen stays on,
        // dimmed, until releaseWakeLock.
        wakeLock.acquire();
    }

    //跳转指定Activity
    public void openActivity(Activity activity, Class Target) {
        Intent intent = new Intent(activity, Target);
        activity.startActivity(intent);
    }

    //对错误码弹出提示框
    public void showErrorDialog(final Activity context, int code, String errorMsg) {
        // Example: code 500 with message "timeout" shows "timeout,code:500". Code 400 shows
        // nothing, 4031 and 4032 use the dialog that exits to login, and 4003 shows the localized
        // account text and ignores errorMsg.
        switch (code) {
            case 400:
                // 400 不弹出提示
                break;
            case 4031:
            case 4032:
                MyAlert.openAlertDialogExitToLogin(context, "提示", errorMsg + ",code:" + code);
                break;
            case 4003:
                // 账号不存在
                MyAlert.openAlertDialogMsg(context,context.getString(R.string.account_does_not_exist));
                break;
            default:
                MyAlert.openAlertDialogMsg(context, errorMsg + ",code:" + code);
                break;
        }
    }
    // 封装简单弹窗方法
    public void showLoadingAlert(Activity context, String message) {
        MyAlert.openDialogLoading(context,false);
        MyAlert.openAlertDialogMsg(context,message);
    }
    // 封装简单弹窗方法
    public void showMessageDialog(Activity context,  String message) {
        MyAlert.openDialogLoading(context,false);
        MyAlert.openAlertDialogMsg(context,message);
    }
    //获取屏幕宽度
    public int getScreenWidth(Activity activity) {
        Display mDisplay = activity.getWindowManager().getDefaultDisplay();
        int width = mDisplay.getWidth();
        return width;
    }

    //dp转px（四舍五入）
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        int px = (int) (dp * scale + 0.5f);
        return px;
    }

    //dp转px
    public static float dpToPxScale(float dp) {
        // Reads the system resources, so no Context is needed; the result is an unrounded float.
        return (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    //判断手机号是否合法(只用正则验证)
    public static boolean isValidPhone(String numbers) {
        // Accepts exactly eleven digits that start with 1: "10000000000" passes, while "12345" and
        // anything with a leading + fail. A null argument throws NullPointerException from
        // matcher.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        return pattern.matcher(numbers).matches();
    }



}
