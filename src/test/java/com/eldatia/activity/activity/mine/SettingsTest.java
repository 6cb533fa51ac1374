/*
 * Covers the settings screen opened from the drawer of a logged-in main screen, against the test
 * backend. settings() logs in the fixed phone with the given password, answers permission prompts
 * and opens settings. The password decides which screen the password row opens:
 * SettingPasswordActivity with the empty one, ModifyPasswordActivity with secret1. confirm()
 * presses the positive button of the latest AlertDialog. Tests check the push switch against
 * shared preferences, the update checks, passwords as the backend stores them, the APK download
 * and logout.
 */
package com.eldatia.activity.activity.mine;

import android.content.DialogInterface;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.FileManager;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings, from the drawer: push switch, update checks, password, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final String phone = "13900000003";
    /**
     * Set once in the constructor, so every test uses the backend returned by AppDriver.backend().
     */
    private final Backend backend;

    public SettingsTest() throws Exception {
        backend = AppDriver.backend();
    }

    private AppDriver settings(String password) throws Exception {
        return AppDriver.launchLoggedIn(phone, password).answerPermissions(true).click(R.id.rl_mine_setting);
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pushSwitchStopsAndResumesPushAndIsRemembered() throws Exception {
        AppDriver app = settings("secret1");
        ((SwitchButton) app.top().findViewById(R.id.jpush_on_off)).toggle(false);
        // With a default of false, this passes only if stopped is present and true.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0).getBoolean("stopped", false));
        // Finishing settings and opening it again from the drawer checks that the switch reads its
        // remembered state.
        app.top().finish();
        app.follow();
        app.click(R.id.rl_mine_setting);
        assertFalse(((SwitchButton) app.top().findViewById(R.id.jpush_on_off)).isChecked());
        ((SwitchButton) app.top().findViewById(R.id.jpush_on_off)).toggle(false);
        // With a default of true, this passes only if stopped is present and false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0).getBoolean("stopped", true));
    }

    @Test
    public void checkForUpdateFindsNoneThroughBugly() throws Exception {
        AppDriver app = settings("secret1").click(R.id.rl_mine_check_version);
        app.top(SettingCheckUpdateActivity.class);
        app.click(R.id.rl_soft_version);
        // The version row reports that no newer version exists.
        assertTrue(app.texts().contains("已是最新"));
    }

    @Test
    public void aUserWithoutPasswordSetsOne() throws Exception {
        AppDriver app = settings("").click(R.id.rl_mine_pwd);
        app.top(SettingPasswordActivity.class);
        // Setting a first password asks for the new one only.
        app.type(R.id.et_set_pwd, "newpass1").click(R.id.iv_mine_save);
        app.until(() -> app.dialogTexts().contains("密码设置成功"));
        assertEquals("newpass1", backend.password(phone));
    }

    @Test
    public void aUserWithPasswordChangesItGivingTheOldOne() throws Exception {
        AppDriver app = settings("secret1").click(R.id.rl_mine_pwd);
        app.top(ModifyPasswordActivity.class);
        // A wrong old password is refused; the new fields keep their text, so only the old one is
        // typed again.
        app.type(R.id.et_old_pwd, "wrong99").type(R.id.et_new_pwd, "newpass2").type(R.id.et_new_pwd2, "newpass2").click(R.id.iv_mine_save);
        app.until(() -> app.dialogTexts().contains("原密码错误"));
        app.type(R.id.et_old_pwd, "secret1").click(R.id.iv_mine_save);
        app.until(() -> app.dialogTexts().contains("密码修改成功"));
        // The backend now holds the new password.
        assertEquals("newpass2", backend.password(phone));
    }

    @Test
    public void aboutDownloadsTheOfferedVersionAndRefusesAForeignSignature() throws Exception {
        AppDriver app = settings("secret1").click(R.id.rl_mine_about);
        // The about page lists the installed version.
        assertTrue(app.texts().contains("1、版本号 V1.0.0"));
        app.click(R.id.ll_check_version);
        app.until(() -> app.dialogTexts().contains("新版本V1.1.0，是否升级？"));
        confirm();
        // The failure dialog appears even though the file on disk matches the served APK byte for
        // byte, so the failure is not in writing it.
        app.until(() -> app.dialogTexts().contains("文件下载失败"));
        // The download is written into the music directory as aSleep.apk.
        File apk = new File(FileManager.getInstance().getMusicDir(app.top()), "aSleep.apk");
        // The served file is read from a path relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/update/2_1.1.0.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aboutTellsOfADownloadThatCannotBeSaved() throws Exception {
        AppDriver app = settings("secret1").click(R.id.rl_mine_about);
        // a folder stands where the download is written, so writing it fails
        assertTrue(new File(FileManager.getInstance().getMusicDir(app.top()), "aSleep.apk").mkdirs());
        app.click(R.id.ll_check_version);
        app.until(() -> app.dialogTexts().contains("新版本V1.1.0，是否升级？"));
        confirm();
        // The same failure dialog as in the signature case.
        app.until(() -> app.dialogTexts().contains("文件下载失败"));
    }

    @Test
    public void logoutReturnsToLoginWithTheUserCleared() throws Exception {
        AppDriver app = settings("secret1").click(R.id.btn_login_out);
        confirm();
        app.until(LoginActivity.class);
        assertTrue(DbManager.getInstance().findAll(UserBean.class).isEmpty());
        // Only the login screen remains on the stack.
        assertEquals(1, app.stack.size());
    }
}
