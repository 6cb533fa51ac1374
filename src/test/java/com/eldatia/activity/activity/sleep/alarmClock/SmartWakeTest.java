/*
 * Drives the smart-wake alarm under Robolectric from a logged-in sleep tab. Most tests call
 * setAlarm to open the alarm screen, set the picker and save, then read the shadow AlarmManager to
 * check the trigger time. ring fires the scheduled PendingIntent and waits until the ringing
 * activity is on top and the audio controller reports playback. The later checks on the play
 * queue, volume steps, wake locks and keyguard depend on that wait. Setup logs in with a random
 * phone number for each test and gives every media source a fixed duration, so the shadow media
 * player can prepare the server's wake music.
 */
package com.eldatia.activity.activity.sleep.alarmClock;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock.AlarmClockOntimeActivity;
import com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock.RingSelectActivity;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.util.AlarmScheduler;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.HttpClientHolder;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;

import backend.Backend;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart wake from the sleep tab: set, ring with the server's wake music, slide to stop, ring choice, switch off. */
@RunWith(RobolectricTestRunner.class)
public class SmartWakeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private AppDriver app;

    @Before
    public void sleepTab() throws Exception {
        // ShadowMediaPlayer cannot prepare a source that has no registered media info. This
        // provider answers every source with a 1000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        backend = AppDriver.backend();
        // The number is "136" plus eight random digits, zero-padded by %08d. A draw of 42, for
        // example, gives 13600000042, so each test logs in with its own number.
        String phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
    }

    /**
     * Robolectric's shadow AlarmManager records each alarm the app sets instead of firing it, so
     * tests read trigger times and PendingIntents from it.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens smart wake, switches it on, picks the time (hours from now) and saves; returns {hour, minute}. */
    private int[] setAlarm(int hoursAhead) throws Exception {
        app.click(R.id.sleep_ai_text).click(R.id.alarm_Intelligence_btn);
        Calendar at = Calendar.getInstance();
        // Adding hours through Calendar rolls past midnight. At 23:30 with hoursAhead 1, the
        // picker gets 0:30 and the method returns {0, 30}.
        at.add(Calendar.HOUR_OF_DAY, hoursAhead);
        TimePicker picker = app.top().findViewById(R.id.time_picker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        // Waiting for MainActivity makes sure the save has returned and the alarm is scheduled
        // before the caller inspects AlarmManager.
        app.click(R.id.action_accept).until(MainActivity.class);
        return new int[]{at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
    }

    private void ring() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm. Sending its PendingIntent does what the system would do at the
        // trigger time.
        alarms().getNextScheduledAlarm().operation.send();
        // The wait runs pending started services on each poll until the audio controller is in its
        // start state. A checked exception from services() is rethrown as AssertionError, because
        // the lambda cannot throw it.
        app.until(AlarmClockOntimeActivity.class).until(() -> {
            try { app.services(); } catch (Exception e) { throw new AssertionError(e); }
            return AudioController.getInstance().isStartState();
        });
    }

    @Test
    public void smartWakeRingsWithTheServersMusicUntilSlidOff() throws Exception {
        // Because the alarm is one hour ahead, its trigger equals computeNextTrigger exactly. The
        // five-hour case further down is moved 20 minutes earlier.
        int[] time = setAlarm(1);
        // The tab shows the zero-padded time followed by its label; {7, 5}, for example, shows as
        // 07:05.
        assertTrue(app.texts().contains(String.format("%02d:%02d唤醒", time[0], time[1])));
        // peek leaves the alarm in the shadow list, so ring() can still take it and send it.
        assertEquals(AlarmScheduler.computeNextTrigger(time[0], time[1]), alarms().peekNextScheduledAlarm().triggerAtTime);
        // Captured before ringing, while the latest wake lock is the one taken for the saved
        // alarm, so its release can be checked after the slide.
        PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        ShadowKeyguardManager.ShadowKeyguardLock lockScreen = Shadow.extract(keyguard.newKeyguardLock("test"));

        ring();
        // Ringing has disabled the keyguard, so the ringing screen shows over the lock screen.
        assertFalse(lockScreen.isEnabled());
        // The playing track's path starts with the test backend's rings URL, so the music comes
        // from the server's answer.
        assertTrue(AudioController.getInstance().getNowPlaying().getMusicPath().startsWith(backend.url() + "/media/rings/"));
        assertEquals(3, AudioController.getInstance().getQueue().size());
        assertEquals(Arrays.asList(0.1f, 0.2f, 0.3f), AudioController.getInstance().limitVolumns);
        assertEquals(0, ((AlarmClockBean) DbManager.getInstance().findAll(AlarmClockBean.class).get(0)).getWakeUp());

        View slider = app.top().findViewById(R.id.slideUnlock_view);
        // its label fits on the slider
        float[] label = new float[2];
        // A Canvas subclass that overrides drawText records the label's left edge x and its right
        // edge x plus the measured width. The bitmap only gives the canvas its size.
        slider.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                label[0] = x;
                label[1] = x + paint.measureText(text);
            }
        });
        // Both edges must lie strictly inside the view. A 300 px slider passes with the label
        // spanning 40 to 260.
        assertTrue(label[0] > 0 && label[1] < slider.getWidth());
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each row is {action, x}. Down is at x equal to half the height, near the left end; move
        // and up are at the full width; y stays at mid-height throughout.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, (int) y}, {MotionEvent.ACTION_MOVE, slider.getWidth()}, {MotionEvent.ACTION_UP, slider.getWidth()}}) {
            // Java reads t before t += 100 updates it. So each event's down time is the previous
            // event's time, and its event time is 100 ms later, ending 300 ms after the start.
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, e[0], e[1], y, 0));
        }
        // Two seconds of the driver's clock let the slide finish before the test waits for the
        // main screen.
        app.run(2000).until(MainActivity.class);
        assertFalse(AudioController.getInstance().isStartState());
        assertTrue(app.texts().contains("智能唤醒"));
        // neither the smart alarm's partial lock nor the ringing screen's lock stays held
        assertFalse(partial.isHeld());
        // At this point the latest wake lock is the one the ringing screen took, not the partial
        // lock captured earlier.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // and the lock screen is back
        assertTrue(lockScreen.isEnabled());
    }

    @Test
    public void backBeforeTheWakeMusicArrivesLeavesItSilent() throws Exception {
        setAlarm(1);
        // The dispatcher of the app's shared OkHttp client decides how many calls may run at once.
        Dispatcher network = HttpClientHolder.getHttpClient().dispatcher();
        // Port 0 binds any free port. The test never reads from this socket, so a call to it waits
        // for a response that never comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            // a slow network: the wake music's request waits behind one that gets no answer
            network.setMaxRequests(1);
            // This call takes the only slot, so the wake-music request that the ringing screen
            // enqueues stays in the dispatcher's queue.
            Call stuck = HttpClientHolder.getHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + silent.getLocalPort()).build());
            stuck.enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) { }
                @Override public void onResponse(Call call, Response response) { }
            });
            // The alarm is fired directly rather than through ring(), which would wait for a
            // playback this test expects never to start.
            alarms().getNextScheduledAlarm().operation.send();
            app.until(AlarmClockOntimeActivity.class).back().until(MainActivity.class);
            stuck.cancel();
            // Cancelling frees the slot, so the queued music request runs. Waiting until no calls
            // are running or queued makes sure its answer has been handled before the audio
            // assertions.
            app.until(() -> network.runningCallsCount() + network.queuedCallsCount() == 0).services();
        } finally {
            // Puts back OkHttp's default limit of 64 even if a step fails, because the same client
            // serves later tests.
            network.setMaxRequests(64);
        }
        assertTrue(AudioController.getInstance().getQueue().isEmpty());
        assertFalse(AudioController.getInstance().isStartState());
    }

    @Test
    public void thePickedRingIsStoredAndMarkedOnReopening() throws Exception {
        app.click(R.id.sleep_ai_text).click(R.id.tv_ring_select);
        RecyclerView list = app.top(RingSelectActivity.class).findViewById(R.id.ring_list);
        // The picker fills its list asynchronously, so the test waits until four rows are bound.
        app.until(() -> list.getChildCount() == 4);
        // Index 3 is the fourth row, which the stored URL below ties to ring_bell.wav.
        list.getChildAt(3).findViewById(R.id.ring_list_select_mark).performClick();
        // Running 100 ms lets the mark's click be handled before accepting.
        app.run(100).click(R.id.action_accept);
        // Reads the choice straight from the app's preference file. Mode 0 is MODE_PRIVATE, and
        // the default "" is returned if the key is absent.
        String url = context.getSharedPreferences("extra_alarm_shared_preferences_file", 0).getString("ring_url", "");
        assertEquals(backend.url() + "/media/rings/ring_bell.wav", url);

        app.click(R.id.tv_ring_select);
        RecyclerView again = app.top(RingSelectActivity.class).findViewById(R.id.ring_list);
        app.until(() -> again.getChildCount() == 4);
        for (int i = 0; i < 4; i++) {
            ImageView mark = again.getChildAt(i).findViewById(R.id.ring_list_select_mark);
            // Only the fourth row shows the selected mark. The check compares the resource each
            // drawable was created from.
            assertEquals(i == 3 ? R.mipmap.ic_ring_mark : R.mipmap.ic_ring_mark_false, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void switchingOffCancelsTheAlarm() throws Exception {
        setAlarm(1);
        app.click(R.id.sleep_ai_text).click(R.id.alarm_Intelligence_btn).click(R.id.action_cancel);
        // An empty list shows that the app cancelled the PendingIntent with AlarmManager, not just
        // that the switch changed on screen.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(app.texts().contains("智能唤醒"));
    }

    @Test
    public void aFarAlarmFires20MinutesEarlyAndKeepsItsMinuteOnReopening() throws Exception {
        int[] time = setAlarm(5);
        // Five hours ahead makes the alarm fire 20 × 60000 ms early. An alarm picked for 07:00,
        // for example, triggers at 06:40.
        long early = AlarmScheduler.computeNextTrigger(time[0], time[1]) - 20 * 60000L;
        assertEquals(early, alarms().getNextScheduledAlarm().triggerAtTime);

        app.click(R.id.sleep_ai_text);
        // Reopening shows the minute the user picked, not the earlier trigger's minute.
        assertEquals(time[1], (int) ((TimePicker) app.top().findViewById(R.id.time_picker)).getMinute());
        app.click(R.id.action_accept);
        // Saving again without changes keeps the same trigger, so the 20 minutes are not taken off
        // a second time.
        assertEquals(early, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void acceptingWithoutMovingThePickerSchedulesTheShownTime() throws Exception {
        // Accepts with whatever time the picker shows when it opens.
        app.click(R.id.sleep_ai_text).click(R.id.alarm_Intelligence_btn).click(R.id.action_accept);
        long trigger = alarms().getNextScheduledAlarm().triggerAtTime;
        // Whatever time is shown, the trigger must lie after now and at most 86,400,000 ms (24
        // hours) later.
        assertTrue(trigger > System.currentTimeMillis() && trigger <= System.currentTimeMillis() + 86400000L);
    }

    /** The hint reads the sleep guides' "isFirstRun" key: it shows once they are done, until its dialog is confirmed. */
    @Test
    public void thePermissionHintShowsUntilConfirmedOnce() throws Exception {
        // Marks the guides as done. Without this, the hint would not show.
        PrefsUtils.putBoolean(context, "isFirstRun", false);
        app.click(R.id.sleep_ai_text).click(R.id.alarm_Intelligence_btn);
        assertTrue(app.dialogTexts().toString().contains("唤醒功能需要授权屏幕弹窗权限"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The first click turns the alarm off and the second turns it on again. Once the hint's
        // dialog has been confirmed, no dialog appears.
        app.click(R.id.alarm_Intelligence_btn).click(R.id.alarm_Intelligence_btn);
        assertTrue(app.dialogTexts().isEmpty());
    }
}
