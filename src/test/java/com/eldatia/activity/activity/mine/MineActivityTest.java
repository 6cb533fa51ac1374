/*
 * Checks the standalone MineActivity against the test backend, with a new user prepared before
 * each test. setUp registers a random phone, logs it in, saves the UserBean with its token through
 * DbManager and copies the token into AppConfig. It also sets AppConfig.downloadLastMusic to 0.
 * Each test then starts MineActivity directly with an empty Intent and checks its navigation, the
 * download switch as stored locally and on the server, and the exit dialog.
 */
package com.eldatia.activity.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.FeedbackArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The older "mine" page: its rows, the "download last music" switch, exit. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
    private Backend backend;
    private String phone;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // "136" plus eight random digits, zero-padded: a random value of 0.0123 gives 1230000, and
        // the phone becomes "13601230000"; each test gets its own user.
        phone = "136" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        UserBean user = new UserBean();
        user.setPhoneNumber(phone);
        user.setToken(backend.login(phone));
        DbManager.getInstance().save(user);
        // Set by hand because the activity is started directly and never goes through a login
        // screen.
        AppConfig.token = user.getToken();
        // Starting from 0 means the single click in the switch test must turn the value to 1.
        AppConfig.downloadLastMusic = 0;
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        AppDriver app = AppDriver.start(MineActivity.class, new Intent());
        int[] rows = {R.id.tv_set, R.id.ll_my_course, R.id.ll_music_package, R.id.ll_modify_pass, R.id.ll_about_app};
        Class<?>[] screens = {SetActivity.class, MyCourseActivity.class, MusicManagerActivity.class,
                ModifyPasswordActivity.class, AboutAppActivity.class};
        for (int i = 0; i < rows.length; i++) {
            app.click(rows[i]);
            // The row at index i must open the screen at the same index in screens.
            assertEquals(screens[i], app.top().getClass());
            // Goes back and checks that MineActivity is on top again before the next row is
            // clicked.
            app.back().top(MineActivity.class);
        }
    }

    @Test
    public void downloadSwitchIsStoredAndSent() throws Exception {
        AppDriver app = AppDriver.start(MineActivity.class, new Intent()).click(R.id.iv_download);
        // Once the success dialog appears, the value must agree in three places: AppConfig, the
        // stored UserBean and the backend.
        app.until(() -> app.dialogTexts().contains("修改成功"));
        assertEquals(1, AppConfig.downloadLastMusic);
        // get(0) relies on setUp having saved exactly one user.
        assertEquals(1, ((UserBean) DbManager.getInstance().findAll(UserBean.class).get(0)).getDownloadLastMusic());
        assertEquals(Integer.valueOf(1), FeedbackArea.of(backend).downloadLastMusic(phone));
    }

    @Test
    public void exitAsksThenForgetsTheUser() throws Exception {
        AppDriver app = AppDriver.start(MineActivity.class, new Intent()).click(R.id.ll_exit);
        // Exit asks first; only the positive button goes on to clear the user.
        assertTrue(app.dialogTexts().contains("是否退出？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run before the checks.
        app.follow();
        assertTrue(DbManager.getInstance().findAll(UserBean.class).isEmpty());
        assertEquals("", AppConfig.token);
        // No activity remains after exit.
        assertNull(app.top());
    }
}
