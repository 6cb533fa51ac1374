/*
 * Checks push handling under Robolectric. PushDelivery hands a notification, message or
 * registration to the app, and follow() lets the driver process what results. badge reads the
 * drawer's count view by reflecting its private show and text fields. It returns "" when the count
 * is hidden, whatever text holds. The tests check the stored MessageBean rows, list order, the
 * read mark, swipe deletion, tapping the posted notification, MainActivity's receiver lifetime and
 * the settings switch.
 */
package com.eldatia.activity.broadcast;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.mine.MineFragment;
import com.eldatia.activity.activity.mine.SettingActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.MessageActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.SleepRemindActivity;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.util.DbManager;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushDelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications into the message box, its badge in the drawer, and the main screen's push receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Logged in on the main screen, whose drawer holds the MineFragment. */
    private AppDriver mainWithDrawer() throws Exception {
        // The number is "138" plus eight zero-padded random digits, so each test uses its own
        // account.
        return AppDriver.launchLoggedIn("138" + String.format("%08d", (int) (Math.random() * 1e8)), "secret1");
    }

    private String badge(AppDriver app) throws Exception {
        View view = app.top().findViewById(R.id.msg_count);
        Field show = view.getClass().getDeclaredField("show"), text = view.getClass().getDeclaredField("text");
        show.setAccessible(true);
        text.setAccessible(true);
        return show.getBoolean(view) ? (String) text.get(view) : "";
    }

    private void notify(AppDriver app, String title) throws Exception {
        // notification returns whether the push was delivered. The settings test expects false
        // while push is off.
        assertTrue(PushDelivery.notification(context, title, title + " text", "{}"));
        app.follow();
    }

    @Test
    public void aNotificationIsStoredAndTheBadgeCountsIt() throws Exception {
        AppDriver app = mainWithDrawer();
        assertEquals("", badge(app));
        notify(app, "Bedtime");
        MessageBean stored = DbManager.getInstance().findAll(MessageBean.class).get(0);
        assertEquals("Bedtime text", stored.getMessageContent());
        // A new message is stored unread, with a read mark of 0.
        assertEquals(0, stored.getReadMark());
        // Leaving and returning makes the main screen read the count again, which the badge needs
        // before it changes.
        app.leaveAndReturn();
        assertEquals("1", badge(app));
    }

    @Test
    public void theBoxListsNewestFirstATapReadsOneAndASwipeDeletesOne() throws Exception {
        AppDriver app = mainWithDrawer();
        notify(app, "First");
        notify(app, "Second");
        notify(app, "Third");
        app.leaveAndReturn().click(R.id.msg_count);
        RecyclerView list = app.top(MessageActivity.class).findViewById(R.id.message_recycleview);
        List<String> texts = app.texts();
        assertTrue(texts.indexOf("Third") < texts.indexOf("Second") && texts.indexOf("Second") < texts.indexOf("First"));

        // The first row is the newest message, Third; tapping it marks it read.
        list.getChildAt(0).findViewById(R.id.ll_msg_layout).performClick();
        // The second row is Second; the swipe removes it from both the list and the database.
        swipe(app, list, list.getChildAt(1));
        assertFalse(app.texts().contains("Second"));
        List<MessageBean> rows = DbManager.getInstance().findAll(MessageBean.class);
        assertEquals(2, rows.size());
        // The row at index 1 of the stored list is expected to be the tapped one, now with read
        // mark 1.
        assertEquals(1, rows.get(1).getReadMark());
        app.back();
        // Only First is still unread, so the badge shows 1.
        assertEquals("1", badge(app));
    }

    @Test
    public void tappingTheNotificationOpensTheBoxWhichShowsWhatChangedWhenOpenedAgain() throws Exception {
        AppDriver app = mainWithDrawer();
        notify(app, "Bedtime");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Sending the posted notification's content intent acts as the user tapping it.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        app.follow();
        assertTrue(app.top(MessageActivity.class) != null && app.texts().contains("Bedtime"));
        notify(app, "Wake up");
        // After the box is reopened, the newest message comes right after the first text on
        // screen.
        assertEquals("Wake up", app.leaveAndReturn().texts().get(1));
    }

    @Test
    public void theMainScreenGetsTheRegistrationIdAndMessagesUntilItCloses() throws Exception {
        AppDriver app = mainWithDrawer();
        // Clearing the static field keeps a value left by an earlier test from passing the
        // assertion.
        SleepRemindActivity.registrationId = null;
        PushDelivery.registration(context);
        app.follow();
        assertEquals(JPushInterface.getRegistrationID(context), SleepRemindActivity.registrationId);
        PushDelivery.message(context, "hello", "{\"k\":1}");
        app.follow();
        // The receiver logs the message and its extras in a single entry under the MainActivity
        // tag.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("key_message : hello\nkey_extras : {\"k\":1}")));

        app.top().finish();
        app.follow();
        PushDelivery.message(context, "bye", "{}");
        app.follow();
        // Once the main screen has finished, its receiver no longer logs new messages.
        assertFalse(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("key_message : bye")));
    }

    @Test
    public void theSettingsSwitchStopsAndResumesDelivery() throws Exception {
        AppDriver app = AppDriver.start(SettingActivity.class, new Intent());
        SwitchButton push = app.top().findViewById(R.id.jpush_on_off);
        // The first toggle turns push off, and the 1 s run lets the change take effect before
        // delivery is tried.
        push.toggle();
        app.run(1000);
        assertFalse(PushDelivery.notification(context, "Bedtime", "text", "{}"));
        push.toggle();
        app.run(1000);
        notify(app, "Bedtime");
        // Only the message sent after push was turned back on was stored.
        assertEquals(1, DbManager.getInstance().findAll(MessageBean.class).size());
    }

    /**
     * Drags a row from x=10 across the list in ten 10 ms steps of a tenth of the width, then lifts
     * at the full width 110 ms in. On a 1080 px list each step moves 108 px.
     */
    private void swipe(AppDriver app, RecyclerView list, View row) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        app.run(1000);
    }
}
