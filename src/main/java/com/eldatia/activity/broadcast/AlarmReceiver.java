/*
 * Reacts to an alarm broadcast in one of two modes chosen by the boolean IS_CLOSE extra, which
 * counts as false when absent. The ring path opens AlarmAwakeActivity in a new task and starts
 * repeating vibration. The close path cancels vibration. Each path posts a plain string on the
 * default EventBus so subscribers learn the alarm state.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.eldatia.activity.activity.sleep.AlarmAwakeActivity;

import de.greenrobot.event.EventBus;

/**
 * 闹钟响起与关闭的处理
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * IS_CLOSE 为 true 时停止震动,否则打开唤醒界面并开始震动.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("IS_CLOSE", false)) {
            Vibrator mVibrator;
            //获取系统震动服务
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            EventBus.getDefault().post("alarm down");
            mVibrator.cancel();
        } else {
            Intent timeup = new Intent();
            timeup.setClass(context, AlarmAwakeActivity.class);
            timeup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(timeup);
            Vibrator mVibrator;
            //获取系统震动服务
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern waits 1000 ms and then vibrates 1000 ms, and repeat index 0 loops it
            // until the close path calls cancel.
            mVibrator.vibrate(new long[]{1000, 1000}, 0);
            EventBus.getDefault().post("alarm up");
        }
    }

}
