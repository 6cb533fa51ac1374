package com.eldatia.activity.activity;

import android.view.KeyEvent;
import android.view.View;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.record.RecordFragment;
import com.eldatia.activity.activity.sleep.SleepFragment;
import com.eldatia.activity.activity.sleep.sleepFragment.SleepUploader;
import com.eldatia.activity.dpmc.DPMCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.SleepArea;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen after login: tabs, drawer filled from the server, push id, permissions, double back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One fixed phone for every test, always launched with the same password.
     */
    private final String phone = "13900000001";

    @Test
    public void tabsSwitchAndTheDrawerShowsTheServersUser() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        MainActivity main = app.top(MainActivity.class);
        // The nickname arrives from the server, so the test waits for it instead of asserting at
        // once; after that the user record on the server is expected to hold the push registration
        // id as its alias.
        app.until(() -> "用户0001".equals(((android.widget.TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString()));
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
                AppDriver.backend().info(phone).get("jpushAlias").getAsString());
        // The sleep tab is the one shown first, and the record tab's top navigation stays hidden
        // while it is.
        assertTrue(visible(main, SleepFragment.class));
        assertEquals(View.GONE, main.findViewById(R.id.rg_top_nav_record).getVisibility());

        app.click(R.id.rd_record);
        assertTrue(visible(main, RecordFragment.class));
        assertFalse(visible(main, SleepFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rg_top_nav_record).getVisibility());

        // The monitor tab hides the record navigation again but shows the title bar.
        app.click(R.id.rd_monitor);
        assertTrue(visible(main, DPMCActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.rg_top_nav_record).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_title).getVisibility());
    }

    @Test
    public void recordTabWithAPendingUploadShowsTheSleepTabUploadingIt() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        MainActivity main = app.top(MainActivity.class);
        // a night the headset session left when its upload failed: <start millis>_<batch> in the data dir
        File pending = new File(main.getExternalFilesDir("data"), System.currentTimeMillis() + "_" + SleepUploader.newBatchCode());
        // The file must exist before the record tab is tapped, because the tab choice is checked
        // right after that tap.
        Files.write(pending.toPath(), "night".getBytes());
        app.click(R.id.rd_record).run(1000);
        assertTrue(visible(main, SleepFragment.class));
        assertFalse(visible(main, RecordFragment.class));
        assertTrue(app.dialogTexts().contains("睡眠数据同步中，请稍候……"));
        SleepArea server = SleepArea.of(AppDriver.backend());
        // Exactly one night must reach the server, its data equal to the file's bytes, and the
        // local file is then expected to be gone.
        app.until(() -> server.nights(phone).size() == 1);
        assertEquals("night", server.nights(phone).get(0).data);
        app.until(() -> !pending.exists());
    }

    @Test
    public void refusedPermissionsEndInTheDialog() throws Exception {
        // answerPermissions(false) refuses the prompt, which should end in the dialog saying the
        // product cannot be used.
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(false);
        assertTrue(app.dialogTexts().contains("权限申请未通过，该产品无法使用"));
    }

    @Test
    public void secondBackWithinTwoSecondsLeaves() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        MainActivity main = app.top(MainActivity.class);
        // Two back presses sent one right after the other: the first leaves the activity running,
        // the second finishes it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * True when some fragment in the support manager is an instance of type, added and not hidden;
     * because isHidden is checked too, a fragment still held by the manager but hidden counts as
     * not shown, and an empty list gives false.
     */
    private static boolean visible(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return true;
        }
        return false;
    }
}
