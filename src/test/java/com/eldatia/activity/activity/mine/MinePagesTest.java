/*
 * Checks the screens that MineActivity opens, each started on its own against the test backend
 * with a new random user whose token setUp places in AppConfig. The helpers text() and dialog()
 * read a TextView of the top activity and the latest dialog. Tests use them to fill dialog fields,
 * press buttons and compare what the screens show with what the backend stores. SetActivity's
 * edits reach the server only when the page is left, and a new instance must show them again. The
 * music package test works on real folders in the app's music directory.
 */
package com.eldatia.activity.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pages the older "mine" page opens: profile form, my courses, music packages; the date page. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {
    private String phone;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // "135" plus eight zero-padded random digits, so each test registers a new phone.
        phone = "135" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        AppConfig.token = backend.login(phone);
    }

    /**
     * Reads from whichever activity is on top, so it follows the instance started last.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog shown by any activity; callers must have just opened an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void setShowsTheUserAndSendsTheFieldsItsDialogsEdit() throws Exception {
        AppDriver app = AppDriver.start(SetActivity.class, new Intent());
        // Waits until the user's data has loaded into the page.
        app.until(() -> text(app, R.id.tv_phone_number).equals(phone));
        app.click(R.id.tv_real_name);
        ((EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("张三");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.tv_select_doctor);
        // The doctor dialog lists both names; the click below picks position 1, the second of
        // them, which the later assertion reads as 李医生.
        assertTrue(app.dialogTexts().containsAll(Arrays.asList("王医生", "李医生")));
        dialog().getListView().performItemClick(null, 1, 1);
        app.follow();
        assertEquals("张三", text(app, R.id.tv_real_name));
        assertEquals("李医生", text(app, R.id.tv_family_doctor));

        // leaving by the back arrow sends the edits; the page shows them when it opens again
        app.click(R.id.iv_prev);
        // The backend has realName only after the page is left by the back arrow, so it is polled.
        app.until(() -> backend.info(phone).has("realName"));
        // A new instance must load the saved values from the server.
        AppDriver again = AppDriver.start(SetActivity.class, new Intent());
        again.until(() -> text(again, R.id.tv_real_name).equals("张三") && text(again, R.id.tv_family_doctor).equals("李医生"));
    }

    @Test
    public void myCoursesListTheServersCourses() throws Exception {
        AppDriver app = AppDriver.start(MyCourseActivity.class, new Intent());
        ListView list = app.top().findViewById(R.id.lv_my_course);
        // Waits for the adapter and for exactly two laid-out rows, the number of courses the
        // backend serves.
        app.until(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertTrue(app.texts().containsAll(Arrays.asList("睡眠卫生入门", "放松训练")));
    }

    @Test
    public void musicPackagesShowTheOneInUseAndDeleteAfterConfirming() throws Exception {
        // Two package folders are made in the music directory: rain with one small mp3, and
        // forest, which stays empty but is marked as in use.
        File dir = new File(FileManager.getInstance().getMusicDir(RuntimeEnvironment.getApplication()));
        File rain = new File(dir, "rain"), forest = new File(dir, "forest");
        rain.mkdirs();
        forest.mkdirs();
        Files.write(new File(rain, "1.mp3").toPath(), new byte[]{1, 2, 3});
        // Marking forest as in use gives its label the （使用中） suffix.
        AppConfig.usedMusicPath = forest.getAbsolutePath();
        // Running the clock for 100 ms lets the grid fill.
        AppDriver app = AppDriver.start(MusicManagerActivity.class, new Intent()).run(100);
        assertTrue(app.texts().containsAll(Arrays.asList("forest（使用中）", "rain")));

        GridView grid = app.top().findViewById(R.id.gv_music_list);
        // The rain row is found by its name, so the order of the grid's rows is not assumed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_music_name)).getText().toString().equals("rain")) {
                row.findViewById(R.id.tv_delete).performClick();
            }
        }
        assertTrue(app.dialogTexts().contains("确认删除？"));
        // Only the positive button of the confirmation deletes.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        assertTrue(app.dialogTexts().contains("删除成功！"));
        // The folder is gone from disk and the grid is left with just forest.
        assertFalse(rain.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void dateChoicePageGoesBack() throws Exception {
        AppDriver app = AppDriver.start(MineDataChooseActivity.class, new Intent()).click(R.id.iv_title_bar_back);
        // The back arrow finishes the only activity.
        assertNull(app.top());
    }
}
