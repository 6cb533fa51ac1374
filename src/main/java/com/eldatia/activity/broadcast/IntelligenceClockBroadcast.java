/*
 * Handles the alarm_clock broadcast when the smart alarm fires, and ignores other actions. It
 * loads the stored AlarmClockBean rows, sets the first row's wake-up value to 0 and writes it
 * back, and clears the awake time kept by AudioHelper. It then posts an IntelligenceClockTime
 * EventBean and opens AlarmClockOntimeActivity in a new task.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock.AlarmClockOntimeActivity;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.DbManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IntelligenceClockBroadcast extends BroadcastReceiver {

    private AlarmClockBean alarmClock;
    List<AlarmClockBean> alarmClockList = new ArrayList<AlarmClockBean>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("alarm_clock")) {
            // The list field is replaced on every broadcast. A null or empty result skips only the
            // database update, and the reset, event and activity launch still run.
            alarmClockList = (List<AlarmClockBean>) DbManager.getInstance().findAll(AlarmClockBean.class);
            if (alarmClockList != null && alarmClockList.size() > 0) {
                alarmClock = alarmClockList.get(0);
                alarmClock.setWakeUp(0);
                // The id is forced to 1 before the update, whatever id the loaded row carried.
                alarmClock.setId(1);
                DbManager.getInstance().updateAlarmClock(alarmClock);
            }
            AudioHelper.setAwakeTime("");
            EventBus.getDefault().post(new EventBean("IntelligenceClockTime", "IntelligenceClockTime"));
            // The ringing screen plays the wake music.
            context.startActivity(new Intent(context, AlarmClockOntimeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
