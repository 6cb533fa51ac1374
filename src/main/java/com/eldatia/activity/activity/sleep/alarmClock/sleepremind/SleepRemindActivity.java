/*
 * Screen for setting a daily sleep reminder with a 24-hour TimePicker and an on/off toggle.
 * onCreate installs the listeners first, then loads the single stored record (id 1) or builds one
 * from saved defaults or the current time. Picker changes write the hour and minute into that
 * record and refresh the countdown text. Confirming persists the record, arms the local alarm when
 * enabled and asks the server to schedule a push for the JPush registration id. Switching off
 * persists at once, cancels the local alarm and the server push.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.DateUtil;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.InjectUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.NotificationUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SleepRemindActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag passed to Logger2 in the request callbacks.
     */
    private static String TAG = SleepRemindActivity.class.getSimpleName();
    Unbinder unbinder;

    @BindView(R.id.action_cancel_sleep)
    ImageView cancelAction;
    @BindView(R.id.action_accept_sleep)
    ImageView acceptAction;
    @BindView(R.id.time_picker_tv_sleep)
    TextView mTimePickerTv;
    @BindView(R.id.time_picker_sleep)
    TimePicker timePicker;
    @BindView(R.id.alarm_SleepRemind_btn)
    ToggleButton sleepRemindBtn;
    @BindView(R.id.maskLayer_sleep)
    View alarmmaskLayer;

    Activity activity;
    List<AlarmClockSleepRemindBean> alarms = new ArrayList<>();
    /**
     * The one reminder record the screen edits; its id is forced to 1 before every save or update.
     */
    private AlarmClockSleepRemindBean alarm;
    private String countdownFormat;
    /**
     * Static and filled at the end of onCreate; the confirm path only schedules when it is
     * non-empty.
     */
    public static String registrationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_remind);
        InjectUtil.inject(this);
        unbinder = ButterKnife.bind(this);
        activity = this;

        // Blocking descendant focus keeps the picker's text fields from taking focus.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        alarm = new AlarmClockSleepRemindBean();

        // Listeners must exist before the saved values are applied below, because setting the
        // picker and toggle then drives alarm through those listeners.
        setupViews();
        NotificationUtils.checkNotificationPermission(this);
        // 获取数据库中的数据，获得闹铃的信息
        alarms = DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class);
        if (alarms != null && alarms.size() > 0) {
            alarm = alarms.get(0);


            // A flag of 1 means enabled. Since the listener is already attached, a change of
            // toggle state here runs onCheckedChanged, which updates the accept button and mask.
            if (alarm.getSleepRemind() == 1) {
                sleepRemindBtn.setChecked(true);
            } else {
                sleepRemindBtn.setChecked(false);
            }
            // Setting the hour fires the picker listener with the current minute: keep the saved one.
            int savedMinute = alarm.getMinute();
            timePicker.setCurrentHour(alarm.getHour());
            timePicker.setCurrentMinute(savedMinute);

        } else {
            alarm.setId(1);

            // First run: the default time comes from these preference keys, falling back to the
            // current hour and minute, e.g. 22:40 if opened at 22:40.
            SharedPreferences prefs = getSharedPreferences("extra_alarm_sleep_remind_preferences_file", MODE_PRIVATE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            int hour = prefs.getInt("default_alarm_remind_hour", calendar.get(Calendar.HOUR_OF_DAY));
            int minute = prefs.getInt("default_alarm_remind_minute", calendar.get(Calendar.MINUTE));

            alarm.setHour(hour);
            alarm.setMinute(minute);

            sleepRemindBtn.setChecked(false);
            timePicker.setCurrentHour(alarm.getHour());
            // The local minute is used because setting the hour above already fired the listener
            // and overwrote alarm's minute.
            timePicker.setCurrentMinute(minute);

            // Stored rows are cleared before saving, so this new record is the one later read back
            // as the first result.
            DbManager.getInstance().deleteAll(alarm);
            DbManager.getInstance().save(alarm);
        }

        // Runs again now that alarm holds the loaded time; the earlier call in setupTimePicker
        // used the record as it was before loading.
        updateCountdown();
        // Fetched on every open, so the confirm path sees the current JPush registration id.
        registrationId = JPushInterface.getRegistrationID(getApplicationContext());
    }


    private void setupViews() {
        setupClickListeners();
        setupSwitch();
        setupTimePicker();
    }

    private void setupClickListeners() {
        cancelAction.setOnClickListener(this);
        acceptAction.setOnClickListener(this);
    }

    private void setupTimePicker() {
        countdownFormat = getResources().getString(R.string.countdown_day_hour_minute);
        // Placeholder text showing 1 day 0 hours 0 minutes until updateCountdown replaces it.
        mTimePickerTv.setText(String.format(countdownFormat, 1, 0, 0));

        timePicker.setIs24HourView(true);
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        updateCountdown();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Every picker change, including programmatic ones, updates the record and
                // recomputes its next trigger time.
                alarm.setHour(hourOfDay);
                alarm.setMinute(minute);
                updateCountdown();
                alarm.setSleepRemindTime(AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()));
            }
        });
    }

    private void setupSwitch() {
        sleepRemindBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_accept_sleep:
                // Pads to two digits for the spoken text, e.g. hour 7 and minute 5 give "07" and
                // "05".
                String hour = alarm.getHour() > 9 ? String.valueOf(alarm.getHour()) : "0" + alarm.getHour();
                String minute = alarm.getMinute() > 9 ? String.valueOf(alarm.getMinute()) : "0" + alarm.getMinute();
                // Recomputed here so the trigger is current even if the picker was never touched.
                alarm.setSleepRemindTime(AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()));
                String setPushTime = DateUtil.formatTimestamp(alarm.getSleepRemindTime());
                //判断设置的推送时间是否大于当前时间并且极光推送注册ID不为空
                if (DateUtil.secondsUntil(setPushTime) > 0 && !TextUtils.isEmpty(registrationId)) {
                    AudioHelper.setSleepRemind(hour + ":" + minute + "提醒");
                    alarm.setId(1);
                    DbManager.getInstance().updateSleepRemind(alarm);
                    Logger2.getInstance().error("mAlarmClock确定时保存数据", alarm.getSleepRemind() + "**");

                    // 开启闹铃
                    if (1 == alarm.getSleepRemind()) {
                        AlarmScheduler.setSleepRemind(this, alarm);
                    }

                    Logger2.getInstance().info("setPushTime = " + setPushTime + ", jpushRegistrationID = " + registrationId);
                    //发送推送ID和推送时间
                    scheduleRemotePush(setPushTime);
                } else {
                    Logger2.getInstance().info("setPushTime erro = " + setPushTime);
                }
                // Every path through confirm closes the screen, whether or not anything was
                // scheduled.
                finish();
                break;
            case R.id.action_cancel_sleep:
                finish();
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.alarm_SleepRemind_btn) {
            if (isChecked) {
                // Turning on only changes the flag and shows the confirm button; nothing is saved
                // until confirm.
                alarm.setSleepRemind(1);
                acceptAction.setVisibility(View.VISIBLE);
                alarmmaskLayer.setVisibility(View.GONE);
            } else {
                acceptAction.setVisibility(View.GONE);
                alarmmaskLayer.setVisibility(View.VISIBLE);
                // 关闭闹铃
                if (1 == alarm.getSleepRemind()) {
                    AlarmScheduler.cancelSleepRemind(this, 1);
                    //取消推送
                    cancelRemotePush();
                }
                alarm.setSleepRemind(0);
                alarm.setId(1);
                DbManager.getInstance().updateSleepRemind(alarm);
                AudioHelper.setSleepRemind("");
            }
        }
    }


    private void updateCountdown() {
        // One minute is added so a partial minute still counts, e.g. 30 s left gives 90,000 ms and
        // shows 1 minute.
        long countdown = AlarmScheduler.computeNextTrigger(alarm.getHour(), alarm.getMinute()) - System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS;
        // Integer division splits the span, e.g. 93,900,000 ms gives 1 day, then 7,500,000 ms left
        // gives 2 hours, then 300,000 ms left gives 5 minutes.
        long days = countdown / DateUtils.DAY_IN_MILLIS;
        long hours = (countdown - days * DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS;
        long minutes = (countdown - days * DateUtils.DAY_IN_MILLIS - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;

        // The largest non-zero unit picks the format; when all three are zero, the 1 day 0 hours 0
        // minutes text is shown.
        if (days > 0) {
            countdownFormat = getString(R.string.countdown_day_hour_minute);
            mTimePickerTv.setText(String.format(countdownFormat, days, hours, minutes));
        } else if (hours > 0) {
            countdownFormat = getResources().getString(R.string.countdown_hour_minute);
            mTimePickerTv.setText(String.format(countdownFormat, hours, minutes));
        } else if (minutes != 0) {
            countdownFormat = getString(R.string.countdown_minute);
            mTimePickerTv.setText(String.format(countdownFormat, minutes));
        } else {
            countdownFormat = getString(R.string.countdown_day_hour_minute);
            mTimePickerTv.setText(String.format(countdownFormat, 1, 0, 0));
        }
    }

    /**
     * 发送推送ID
     */
    private void scheduleRemotePush(String time) {
        // The server receives the registration id as alias and the formatted trigger time as time.
        Map<String, String> params = new HashMap<>();
        params.put("alias", registrationId);
        params.put("time", time);
        RequestUtils.getInstance().postFormParams(params, AppConfig.SERVER_URL + "/appMessagePush/jpushMessage ", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger2.getInstance().info(TAG, "睡眠提醒设置成功!");
            }

            @Override
            public void onFailure(String message) {
                // A failure shows an alert on this activity and logs that the push time must be
                // set again.
                AppUtils.getInstance().showLoadingAlert(activity, message);
                Logger2.getInstance().error(TAG, "睡眠提醒推送时间设置失败，请重新设置");
            }

            @Override
            public void onException(String str) {
                AppUtils.getInstance().showMessageDialog(activity, str);
            }
        });
    }

    /**
     * 发送取消推送请求
     */
    private void cancelRemotePush() {
        // The cancel request carries no parameters of its own.
        RequestUtils.getInstance().postJsonUrl(AppConfig.SERVER_URL + "/appMessagePush/deleteJpushMessage", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger2.getInstance().info(TAG, "推送关闭成功!");
            }

            @Override
            public void onFailure(String message) {
                AppUtils.getInstance().showLoadingAlert(activity, message);
                Logger2.getInstance().error(TAG, "推送关闭失败");
            }

            @Override
            public void onException(String str) {
                AppUtils.getInstance().showMessageDialog(activity, str);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields after the base teardown.
        unbinder.unbind();
    }
}
