/*
 * Lets the user set one smart wake-up alarm on a 24-hour TimePicker, keeps a countdown to it, and
 * on accept schedules it and stores its times for the ringing screen. All handlers share one
 * AlarmClockBean: onCreate loads the first stored row or builds one from saved defaults, the
 * picker listener writes hour, minute and next trigger into it, the toggle sets wakeUp, and accept
 * saves it under id 1. setupViews attaches the listeners before the stored values are pushed into
 * the widgets, so loading fires them just as user input would.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.DateUtil;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.InjectUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.view.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmClockIntelligenceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  public static String TAG = "AlarmClockIntelligenceActivity";
  @BindView(R.id.maskLayer)
  View alarmmaskLayer;
  Activity activity;
  @BindView(R.id.action_cancel)
  ImageView cancelAction;
  @BindView(R.id.action_accept)
  ImageView acceptAction;
  @BindView(R.id.time_picker_tv)
  TextView mTimePickerTv;//显示时间信息
  @BindView(R.id.time_picker)
  TimePicker timePicker;//系统TimePicker控件
  @BindView(R.id.alarm_Intelligence_btn)
  ToggleButton intelligentBtn;
  List<AlarmClockBean> alarms = new ArrayList<>();
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  /**
   * Must exist before setupViews, since setupTimePicker draws the countdown from its hour and
   * minute.
   */
  private AlarmClockBean alarm;
  private String countdownFormat;
  Unbinder unbinder;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_alarm_clock_intelligence);
    InjectUtil.inject(this);

    unbinder = ButterKnife.bind(this);
    activity=this;
    timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);//设置禁止键盘弹出
    alarm = new AlarmClockBean();
    // Ui
    setupViews();
    //查询本地数据库
    alarms = (List<AlarmClockBean>) DbManager.getInstance().findAll(AlarmClockBean.class);
    if(alarms!=null&&alarms.size()>0){
      alarm=alarms .get(0);
      // The toggle listener is already attached, so a change of checked state here runs
      // onCheckedChanged; unchecking there also cancels the alarm and writes the database.
      if(1==alarm.getWakeUp()){
        intelligentBtn.setChecked(true);
      }else {
        intelligentBtn.setChecked(false);
      }
      // The time-changed listener is already attached by setupViews: setting the hour fires it with
      // the picker's current minute, so the saved minute is read first.
      int minute = alarm.getMinute();
      timePicker.setCurrentHour(alarm.getHour());
      //设置分钟
      timePicker.setCurrentMinute(minute);
    }else {
      alarm.setId(1);
      final SharedPreferences preferences = getSharedPreferences("extra_alarm_shared_preferences_file",
                                                                 Context.MODE_PRIVATE);
      final Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // Saved defaults win; otherwise the alarm starts at the current hour and minute.
      int hour = preferences.getInt("default_alarm_hour", calendar.get(Calendar.HOUR_OF_DAY));
      int minute = preferences.getInt("default_alarm_minute", calendar.get(Calendar.MINUTE));
      alarm.setHour(hour);
      alarm.setMinute(minute);
      if (1== alarm.getWakeUp()) {
        intelligentBtn.setChecked(true);
      } else {
        intelligentBtn.setChecked(false);
      }
      // Same order as the loaded branch: the local minute restores what the hour change
      // overwrites.
      timePicker.setCurrentHour(alarm.getHour());
      //设置分钟
      timePicker.setCurrentMinute(minute);
      // Leaves this bean as the only row, so the next onCreate finds it at index 0.
      DbManager.getInstance().deleteAll(alarm);
      DbManager.getInstance().save(alarm);
    }
    refreshCountdown();
    // The ringing screen releases it through the same AppUtils singleton in its onPause.
    AppUtils.getInstance().acquireWakeLock(this);
  }

  private void setupViews() {
    setupClickListeners();
    setupTimePicker();
    setupToggle();
  }

  private void setupClickListeners() {
    cancelAction.setOnClickListener(this);
    acceptAction.setOnClickListener(this);
    findViewById(R.id.tv_ring_select).setOnClickListener(this);
  }

  private void setupTimePicker() {
    countdownFormat = getResources().getString(R.string.countdown_day_hour_minute);
    mTimePickerTv.setText(String.format(countdownFormat, 1, 0, 0));
    timePicker.setIs24HourView(true);//设置24小时制

    getSharedPreferences("extra_alarm_shared_preferences_file",
                         Context.MODE_PRIVATE);
    final Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());//is in milliseconds since January 1, 1970

    refreshCountdown();
    timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
      @Override
      public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        //当系统时间变化时触发
        alarm.setHour(hourOfDay);
        alarm.setMinute(minute);
        refreshCountdown();
        // time holds the next trigger in epoch milliseconds; accept recomputes it.
        alarm.setTime(AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()));

      }
    });
  }

  private void setupToggle() {
    intelligentBtn.setOnCheckedChangeListener(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.action_cancel:
        finish();

        break;
      case R.id.tv_ring_select:
        // Passes the saved ring, null when none is stored; RingSelectFragment marks the ring with
        // this name.
        SharedPreferences ring = getSharedPreferences("extra_alarm_shared_preferences_file", Context.MODE_PRIVATE);
        startActivity(new Intent(this, RingSelectActivity.class).putExtra("ring_name", ring.getString("ring_name", null))
                .putExtra("ring_url", ring.getString("ring_url", null)));
        break;
      case R.id.action_accept:
        // Id and time are set again: a loaded row may carry another id, and the trigger computed
        // when the picker last moved may be stale.
        alarm.setId(1);
        alarm.setTime(AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()));
        final long alarmMillis = computeAlarmMillis();
        //只有智能唤醒功能开启，才执行闹钟设置
        if(alarm.getWakeUp()==1){
          AlarmScheduler.setSmartAlarm(this, alarm, alarmMillis);
        }
        Logger2.getInstance().log("IntelligenceClock", alarm.getHour()+"***"+ alarm.getMinute()+"***"+alarmMillis);
        DbManager.getInstance().updateAlarmClock(alarm);
        // The ringing screen sends this time to the server as awaken_time to choose its music.
        AudioHelper.setAwakeMusicTime(DateUtil.formatTimestamp(alarmMillis));
        Logger2.getInstance().log("IntelligenceClock", AudioHelper.getAwakeMusicTime());
        String hour = "";
        String minute = "";
        // Zero-pads to two digits: 7:05 is stored as 07:05唤醒, while 10 stays 10.
        hour = (alarm.getHour() > 9 ? ("" + alarm.getHour()) : ("0" + alarm.getHour()));
        minute = (alarm.getMinute() > 9 ? ("" + alarm.getMinute()) : ("0" + alarm.getMinute()));
        AudioHelper.setAwakeTime(hour+":"+minute+"唤醒");
        finish();
        break;
      default:
        break;
    }
  }

  /**
   * Fires 20 minutes (1,200,000 ms) early when the trigger is more than 3 hours (10,800,000 ms)
   * away. Example: a 07:00 trigger set at 23:00 is 8 hours away and fires at 06:40; set at 05:00
   * it fires at 07:00, as it does at exactly 3 hours, since the test is strict.
   */
  private long computeAlarmMillis() {
    final long nowMillis = System.currentTimeMillis();
    //如果设定闹钟时间比当前时间大于3小时，提前 20分钟 唤醒
    if (alarm.getTime() - nowMillis > 10800000L) {
      return alarm.getTime() - 1200000L;
    } else {
      return alarm.getTime();
    }
  }

  /**
   * Adds one minute before splitting into days, hours and minutes, so a partial minute counts as a
   * whole one. Example: 2 h 30 min 10 s is 9,010,000 ms; plus 60,000 gives 9,070,000, which is 0
   * days, 2 hours and 1,870,000 / 60,000 = 31 minutes.
   */
  private void refreshCountdown() {
    final long diff = AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()) - System.currentTimeMillis();
    final long diffDay = (diff + 60000L) / 86400000L;
    final long diffHour = (diff + 60000L - (diffDay * 86400000L))
                          / 3600000L;
    final long diffMin = (diff + 60000L - (diffDay * 86400000L)
                          - (diffHour * 3600000L))
                         / 60000L;
    // Uses the format of the largest non-zero unit; when all parts are zero (diff + 60,000 between
    // 0 and 59,999 ms) it shows the 1-day placeholder also set in setupTimePicker.
    if (diffDay > 0) {
      countdownFormat = getString(R.string.countdown_day_hour_minute);
      mTimePickerTv.setText(String.format(countdownFormat, diffDay, diffHour, diffMin));
    } else if (diffHour > 0) {
      countdownFormat = getResources().getString(R.string.countdown_hour_minute);
      mTimePickerTv.setText(String.format(countdownFormat, diffHour, diffMin));
    } else if (diffMin != 0) {
      countdownFormat = getString(R.string.countdown_minute);
      mTimePickerTv.setText(String.format(countdownFormat, diffMin));
    } else {
      countdownFormat = getString(R.string.countdown_day_hour_minute);
      mTimePickerTv.setText(String.format(countdownFormat, 1, 0, 0));
    }

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (buttonView.getId() == R.id.alarm_Intelligence_btn) {
      if (isChecked) {
        alarm.setWakeUp(1);
        acceptAction.setVisibility(View.VISIBLE);
        alarmmaskLayer.setVisibility(View.GONE);
        // The hint appears each time the toggle turns on while isFirstRunCheck() is false;
        // confirming the dialog calls setFirstRunAgain(true).
        if(!MyApplication.isFirstRunCheck()){
          showAlertDialog("提示","唤醒功能需要授权屏幕弹窗权限，详见帮助中心--智能唤醒机型设置");

        }
      } else {
        // Off cancels id 1, saves the flag and empties both AudioHelper times, so the ringing
        // screen fetches no music.
        alarm.setWakeUp(0);
        acceptAction.setVisibility(View.GONE);
        alarmmaskLayer.setVisibility(View.VISIBLE);
        alarm.setId(1);
        AlarmScheduler.cancelAlarm(this, alarm.getId());
        DbManager.getInstance().updateAlarmClock(alarm);
        AudioHelper.setAwakeMusicTime("");
        AudioHelper.setAwakeTime("");

      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Nulls the bound view fields through the ButterKnife binding; they must not be used
    // afterwards.
    unbinder.unbind();
  }

  public void showAlertDialog(String title, String alert){
    final NormalDialog dialog = new NormalDialog(this);
    if(title!=null&&!title.isEmpty()){
      dialog.setTitle(title);
    }
    dialog.setMessage(alert);
    dialog.setConfirmButton("知道了", new NormalDialog.ConfirmListener() {
      @Override
      public void onConfirm() {
        dialog.dismiss();
      //记录已经提示过一次
        MyApplication.setFirstRunAgain(true);
      }
    });
    dialog.show();
  }

}
