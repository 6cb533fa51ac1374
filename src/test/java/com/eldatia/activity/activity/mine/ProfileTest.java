package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, opened from the drawer: edits saved to the server and shown in the drawer; the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final String phone = "13900000004";

    private AppDriver profile() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        app.until(() -> "用户0004".equals(((TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString())).click(R.id.rl_user_info);
        app.top(MineUserInfoActivity.class);
        return app;
    }

    @Test
    public void editsAreSavedAndTheDrawerShowsThem() throws Exception {
        AppDriver app = profile().click(R.id.ll_doc_gender);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        app.click(R.id.ll_doc_name).top(MineSettingNickNameActivity.class);
        app.type(R.id.etv_mine_set_phone_number, "小明").click(R.id.btn_mine_save);
        app.top(MineUserInfoActivity.class);
        app.click(R.id.btn_mine_save).until(com.eldatia.activity.activity.MainActivity.class);
        app.until(() -> "小明".equals(((TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString()));
        JsonObject info = AppDriver.backend().info(phone);
        assertEquals("小明", info.get("nickName").getAsString());
        assertEquals(2, info.get("sex").getAsInt());
    }

    @Test
    public void nicknameRefusesEmptyOrUnchanged() throws Exception {
        AppDriver app = profile().click(R.id.ll_doc_name);
        app.type(R.id.etv_mine_set_phone_number, " ").click(R.id.btn_mine_save);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        app.type(R.id.etv_mine_set_phone_number, "用户0004").click(R.id.btn_mine_save);
        assertEquals("用户名不能与旧用户名一样", ShadowToast.getTextOfLatestToast());
        app.top(MineSettingNickNameActivity.class);
    }

    @Test
    public void aGalleryPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        AppDriver app = profile();
        File picture = new File(app.top().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity info = app.top();
        ReflectionHelpers.callInstanceMethod(info, "onActivityResult", ClassParameter.from(int.class, 101),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().setData(Uri.fromFile(picture))));
        app.follow();
        app.top(ClipImageActivity.class);
        app.click(R.id.btn_clip_ok).until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = AppDriver.backend().info(phone).get("headImg").getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
