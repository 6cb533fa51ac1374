/*
 * Tests of the bedtime reminder set from the sleep tab, of the two alarm receivers, and of the
 * alarms re-armed at launch. setReminder() picks a time two hours ahead in the reminder screen and
 * saves it. The tests then check the local AlarmManager entry, the reminder stored on the backend
 * under the JPush registration ID, and the stored flag reset to 0 when the alarm fires. Cancelling
 * removes both the alarm and the server reminder. A stubbed notification service drives the
 * notification guide dialog. The last test seeds one future wake alarm and one past reminder in
 * the database before launch.
 */
package com.eldatia.activity.activity.sleep.alarmClock;

import android.app.AlarmManager;
import android.app.INotificationManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TimePicker;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.AlarmAwakeActivity;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.broadcast.AlarmMusicStopReceiver;
import com.eldatia.activity.broadcast.AlarmReceiver;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import backend.Alarms;
import backend.Backend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bedtime reminder from the sleep tab, the alarm receivers, and the alarms a restart re-arms. */
@RunWith(RobolectricTestRunner.class)
public class SleepRemindTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private String phone;

    @Before
    public void loggedIn() throws Exception {
        backend = AppDriver.backend();
        // A random 8-digit suffix, zero-padded by %08d (1234 becomes "13500001234"), gives each
        // test its own user on the shared backend.
        phone = "135" + String.format("%08d", (int) (Math.random() * 1e8));
    }

    private AppDriver sleepTab() throws Exception {
        // Permissions are granted so that the sleep tab is reached without a prompt.
        return AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private int[] setReminder(AppDriver app) throws Exception {
        app.click(R.id.sleep_clock_text).click(R.id.alarm_SleepRemind_btn);
        // Adding 2 hours can cross midnight, e.g. 23:10 becomes 01:10. computeNextTrigger is then
        // expected to place that time on the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker picker = app.top().findViewById(R.id.time_picker_sleep);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        app.click(R.id.action_accept_sleep).until(MainActivity.class);
        // Returns the hour and minute that were picked, for the label and the trigger checks.
        return new int[]{at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
    }

    @Test
    public void aReminderIsScheduledHereAndOnTheServerAndResetsWhenItFires() throws Exception {
        AppDriver app = sleepTab();
        int[] time = setReminder(app);
        // The label shows the time zero-padded, e.g. "01:10提醒".
        assertTrue(app.texts().contains(String.format("%02d:%02d提醒", time[0], time[1])));
        assertEquals(AlarmScheduler.computeNextTrigger(time[0], time[1]), alarms().peekNextScheduledAlarm().triggerAtTime);
        app.until(() -> Alarms.of(backend).reminder(phone) != null);
        // The server reminder is keyed to the device's JPush registration ID, which is how the
        // push reaches this phone.
        assertEquals(JPushInterface.getRegistrationID(context), Alarms.of(backend).reminder(phone).alias);
        assertEquals(AlarmScheduler.computeNextTrigger(time[0], time[1]), Alarms.of(backend).reminder(phone).time.getTime());

        // Sends the alarm's PendingIntent as if the alarm had fired.
        alarms().getNextScheduledAlarm().operation.send();
        app.run(100);
        assertTrue(app.texts().contains("睡眠提醒"));
        // A fired reminder is turned off in the stored bean (0) instead of repeating.
        assertEquals(0, ((AlarmClockSleepRemindBean) DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class).get(0)).getSleepRemind());
    }

    @Test
    public void switchingOffCancelsTheAlarmAndThePush() throws Exception {
        AppDriver app = sleepTab();
        setReminder(app);
        app.until(() -> Alarms.of(backend).reminder(phone) != null);
        // Reopens the reminder screen and uses its cancel action to switch the reminder off.
        app.click(R.id.sleep_clock_text).click(R.id.alarm_SleepRemind_btn).click(R.id.action_cancel_sleep);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The server reminder is removed asynchronously, hence the wait.
        app.until(() -> Alarms.of(backend).reminder(phone) == null);
    }

    @Test
    public void theNotificationGuideShowsWhenNotificationsAreOff() throws Exception {
        // 8.0 and later ask the notification service: here it answers from this flag
        boolean[] enabled = {true};
        // Replaces NotificationManager's static service with a stub whose answer follows the
        // enabled flag.
        ReflectionHelpers.setStaticField(NotificationManager.class, "sService", new INotificationManager.Default() {
            @Override
            public boolean areNotificationsEnabledForPackage(String pkg, int uid) {
                // Read on each query, so flipping the flag between the two clicks changes the
                // outcome without another stub.
                return enabled[0];
            }
        });
        try {
            AppDriver app = sleepTab();
            app.click(R.id.sleep_clock_text);
            assertFalse(app.dialogTexts().contains("检测到您还没有打开消息通知是否去打开"));
            app.back();
            enabled[0] = false;
            app.click(R.id.sleep_clock_text);
            assertTrue(app.dialogTexts().contains("检测到您还没有打开消息通知是否去打开"));
        } finally {
            // Clears the stub so it does not reach later tests.
            ReflectionHelpers.setStaticField(NotificationManager.class, "sService", null);
        }
    }

    @Test
    public void theAlarmReceiversRunWhenTheirIntentsArrive() throws Exception {
        AppDriver app = sleepTab();
        // An explicit broadcast to AlarmReceiver stands in for a wake alarm going off.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        app.until(AlarmAwakeActivity.class);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Stopping the alarm returns to the main screen and must end the vibration.
        app.click(R.id.tv_alarm_stop).until(MainActivity.class);
        assertFalse(shadowOf(vibrator).isVibrating());

        context.sendBroadcast(new Intent(context, AlarmMusicStopReceiver.class));
        app.run(100);
        // The music-stop receiver's only visible effect here is this toast.
        assertEquals("收到消息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRestartReArmsAlarmsAheadAndResetsThosePast() throws Exception {
        AlarmClockBean wake = new AlarmClockBean();
        wake.setWakeUp(1);
        // A wake alarm an hour ahead, which should be re-armed.
        wake.setTime(System.currentTimeMillis() + 3600000L);
        DbManager.getInstance().save(wake);
        AlarmClockSleepRemindBean remind = new AlarmClockSleepRemindBean();
        remind.setSleepRemind(1);
        // A reminder a minute in the past, which should be reset rather than scheduled.
        remind.setSleepRemindTime(System.currentTimeMillis() - 60000L);
        DbManager.getInstance().save(remind);

        // The launch alone must re-arm the stored alarms.
        sleepTab();
        // Only the future wake alarm is scheduled; the past reminder adds none.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(wake.getTime(), alarms().getNextScheduledAlarm().triggerAtTime);
        assertEquals(0, ((AlarmClockSleepRemindBean) DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class).get(0)).getSleepRemind());
    }
}
