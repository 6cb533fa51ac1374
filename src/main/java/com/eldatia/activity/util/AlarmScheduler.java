/*
 * Schedules and cancels two kinds of one-shot broadcasts through AlarmManager: a smart alarm sent
 * to IntelligenceClockBroadcast and a sleep reminder sent to SleepRemindBroadcast. Each
 * PendingIntent is matched by the target class, the action and the bean's id used as request code.
 * The cancel methods rebuild an intent with the same class, action and id, so they find the alarm
 * set earlier. Sleep reminders get their time from computeNextTrigger, while smart alarms take an
 * absolute time from the caller.
 */
package com.eldatia.activity.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.broadcast.IntelligenceClockBroadcast;
import com.eldatia.activity.broadcast.SleepRemindBroadcast;

import java.util.Calendar;

/**
 * 智能闹钟与睡眠提醒的调度
 */
public class AlarmScheduler {

    /**
     * 设置智能闹钟
     *
     * @param context       上下文
     * @param model         智能闹钟模型
     * @param awakeUpMillis 响铃时间（毫秒时间戳）
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setSmartAlarm(Context context, AlarmClockBean model, long awakeUpMillis) {
        Intent intent = new Intent(context, IntelligenceClockBroadcast.class);
        intent.setAction("alarm_clock");
        // Extras are not part of PendingIntent matching, so cancelAlarm can omit this extra and
        // still match the same alarm.
        intent.putExtra("aiAwakeUp", awakeUpMillis);

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent is reused with the new extras, and
        // AlarmManager drops any earlier alarm for an equal PendingIntent. Scheduling twice with
        // the same id therefore leaves only the newer time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                model.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be deferred or batched, so setExact keeps the requested time.
        // RTC_WAKEUP wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, awakeUpMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, awakeUpMillis, pendingIntent);
        }
    }

    /**
     * 设置睡眠提醒
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setSleepRemind(Context context, AlarmClockSleepRemindBean model) {
        Intent intent = new Intent(context, SleepRemindBroadcast.class);
        // The time is joined without zero padding, so hour 7 and minute 5 give "7:5".
        intent.putExtra("default_alarm_remind_time", model.getHour() + ":" + model.getMinute());
        intent.setAction("SLEEP_SMART_TOAST");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                model.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerTime = computeNextTrigger(model.getHour(), model.getMinute());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    /**
     * 取消智能闹钟
     */
    public static void cancelAlarm(Context context, int clockId) {
        // Class, action and clockId must equal those used in setSmartAlarm, or the built
        // PendingIntent will not match and cancel removes nothing.
        Intent intent = new Intent(context, IntelligenceClockBroadcast.class).setAction("alarm_clock");
        Logger2.getInstance().debug("alarmClock@@@@@@@" , String.valueOf(clockId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, clockId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 取消睡眠提醒
     */
    public static void cancelSleepRemind(Context context, int remindId) {
        // Matches setSleepRemind only when remindId equals the model id that was used there.
        Intent intent = new Intent(context, SleepRemindBroadcast.class).setAction("SLEEP_SMART_TOAST");
        Logger2.getInstance().debug("alarmClock%%%%%%%%%" , String.valueOf(remindId));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, remindId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * 计算下一个触发时间（毫秒时间戳），跨天时自动 +1 天
     */
    public static long computeNextTrigger(int hour, int minute) {
        // Example with hour 7, minute 0: at 06:00 today's 07:00 is later and is returned. At
        // 22:30, or exactly at 07:00:00.000, today's 07:00 is not later, so one day is added.
        // Calendar.getInstance uses the default time zone.
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        if (triggerTime > currentTimeMillis) {
            return triggerTime;
        }
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }


}
