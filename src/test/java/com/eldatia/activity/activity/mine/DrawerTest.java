/*
 * Drives the logged-in main screen through AppDriver and checks the user drawer against the test
 * backend and the local database. Each test starts from main(), which logs in with a fixed phone,
 * answers permission prompts and waits for the drawer's nickname. Tests that need stored data save
 * it through DbManager before calling main(), so the app finds it when it starts. They then click
 * rows, log out or replace the token on the backend, and assert on the activity stack, toasts,
 * AppConfig.token and what DbManager still holds.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.feedback.FeedbackActivity;
import com.eldatia.activity.activity.login.AboutActivity;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.activity.mine.help.HelpActivity;
import com.eldatia.activity.activity.sleep.BluetoothConnectActivity;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.MessageActivity;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user drawer (MineFragment in MainActivity): rows, badge, logout, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The nickname main() waits for, 用户0002, matches the last four digits of this phone.
     */
    private final String phone = "13900000002";

    /**
     * Returns only after the drawer shows the user's nickname, so the user's data is on screen
     * before any test clicks a row or reads the badge.
     */
    private AppDriver main() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        return app.until(() -> "用户0002".equals(((android.widget.TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString()));
    }

    @Test
    public void rowsOpenTheirScreensAndTheBadgeCountsUnread() throws Exception {
        // The single message saved before launch is what the badge must count as unread, giving
        // the text "1".
        MessageBean unread = new MessageBean();
        unread.setTitle("t");
        DbManager.getInstance().save(unread);
        AppDriver app = main();
        // The badge is read through its field named text, not through a TextView getter.
        assertEquals("1", ReflectionHelpers.getField(app.top().findViewById(R.id.msg_count), "text"));
        // Each row pairs a view id with the activity its click must open; the agreement row and
        // the privacy row both open AboutActivity.
        Object[][] rows = {{R.id.rl_user_info, MineUserInfoActivity.class}, {R.id.rl_mine_equip, BluetoothConnectActivity.class},
                {R.id.rl_mine_favor, MyFavoriteActivity.class}, {R.id.rl_mine_help, HelpActivity.class},
                {R.id.rl_mine_feedback, FeedbackActivity.class}, {R.id.rl_mine_setting, SettingActivity.class},
                {R.id.msg_count, MessageActivity.class}, {R.id.rl_user_agreement, AboutActivity.class},
                {R.id.rl_privacy_policy, AboutActivity.class}};
        for (Object[] row : rows) {
            app.click((Integer) row[0]);
            // top(class) fails unless the opened screen is of the expected class.
            Activity opened = app.top((Class<? extends Activity>) row[1]);
            // Finishing the opened screen and following puts the drawer back on top, so the next
            // row's click reaches the drawer and not the previous screen.
            opened.finish();
            app.follow();
        }
    }

    @Test
    public void logoutTellsTheServerCancelsTheAlarmAndClearsTheUser() throws Exception {
        // An alarm with wakeUp 1 is stored before launch so that logout has an alarm to cancel;
        // afterwards the same row must hold 0.
        AlarmClockBean alarm = new AlarmClockBean();
        alarm.setWakeUp(1);
        DbManager.getInstance().save(alarm);
        AppDriver app = main();
        Backend backend = AppDriver.backend();
        // Logging in registers a push alias on the backend; logout must remove it.
        assertTrue(backend.info(phone).has("jpushAlias"));
        app.click(R.id.btn_login_out).until(LoginActivity.class);
        // The alias removal is polled rather than asserted at once.
        app.until(() -> !backend.info(phone).has("jpushAlias"));
        assertTrue(DbManager.getInstance().findAll(UserBean.class).isEmpty());
        assertEquals(0, DbManager.getInstance().findAll(AlarmClockBean.class).get(0).getWakeUp());
        // Only the login screen is left on the stack.
        assertEquals(1, app.stack.size());
    }

    @Test
    public void aTokenReplacedElsewhereLogsOut() throws Exception {
        AppDriver app = main();
        // A second backend login gives the phone a new token, so the token the app holds is no
        // longer the current one.
        AppDriver.backend().login(phone);
        // The version check sends a request with the old token, and the server's refusal of it
        // must force the logout.
        app.click(R.id.rl_mine_setting).click(R.id.rl_mine_about).click(R.id.ll_check_version);
        app.until(LoginActivity.class);
        assertEquals("账号已在其它地方登陆", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.token);
        // Passes with either zero or one activity left.
        assertFalse(app.stack.size() > 1);
    }
}
