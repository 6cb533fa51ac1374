/*
 * Logs the action of every broadcast and acts only on SLEEP_SMART_TOAST. For that action it reads
 * the sleep_remind flag and the default remind time into fields, then loads the stored
 * AlarmClockSleepRemindBean rows. It sets the first row's sleep-remind value to 0 and writes it
 * back, clears the remind value kept by AudioHelper, and posts a SleepRemindIMG EventBean.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SleepRemindBroadcast extends BroadcastReceiver {
	MessageBean message = new MessageBean();
	boolean sleepRemind;
	String defaultRemindTime;
	private AlarmClockSleepRemindBean sleepRemindBean;
	List<AlarmClockSleepRemindBean> sleepRemindBeans = new ArrayList<AlarmClockSleepRemindBean>();
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.getInstance().log("action = " + intent.getAction());
		if (intent.getAction().equals("SLEEP_SMART_TOAST")) {
			// sleep_remind counts as true when absent, and the time string is null when its extra
			// is missing.
			sleepRemind = intent.getBooleanExtra("sleep_remind", true);
			defaultRemindTime = intent.getStringExtra("default_alarm_remind_time");
			// A fresh bean is created first, so the field is non-null even when no row is stored;
			// only a loaded row is written back.
			sleepRemindBean = new AlarmClockSleepRemindBean();
			sleepRemindBeans = (List<AlarmClockSleepRemindBean>) DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class);
			if(sleepRemindBeans!=null && sleepRemindBeans.size()>0){
				sleepRemindBean = sleepRemindBeans.get(0);
				sleepRemindBean.setSleepRemind(0);
				// The id is forced to 1 before the update, whatever id the loaded row carried.
				sleepRemindBean.setId(1);
				DbManager.getInstance().updateSleepRemind(sleepRemindBean);
			}
			AudioHelper.setSleepRemind("");
			EventBus.getDefault().post(new EventBean("SleepRemindIMG","重置提醒图标"));
		} 
		
	}
	
}
