/*
 * Exercises the profile screen, reached from the drawer of a logged-in main screen, and checks
 * that edits reach the backend and appear again. profile() logs in a fixed phone, waits for its
 * nickname and opens the profile row, so every test starts on MineUserInfoActivity. Wheel pickers
 * are driven by pick(), which collects the dialog's NumberPickers through find(), sets their
 * values so listeners hear of it, and confirms; the date and gender rows use their own dialogs.
 * Saving returns to MainActivity, after which the backend's info for the phone is compared field
 * by field. The avatar test sends a gallery picture through the crop screen to the upload.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import devices.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, opened from the drawer: edits saved to the server and shown in the drawer; the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Its last four digits match the nickname 用户0004 that profile() waits for and the refusal test
     * reuses.
     */
    private final String phone = "13900000004";

    private AppDriver profile() throws Exception {
        AppDriver app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true);
        // Clicking only after the nickname shows means the drawer holds the user's data when the
        // profile opens.
        app.until(() -> "用户0004".equals(((TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString())).click(R.id.rl_user_info);
        app.top(MineUserInfoActivity.class);
        return app;
    }

    @Test
    public void editsAreSavedAndTheDrawerShowsThem() throws Exception {
        AppDriver app = profile().click(R.id.ll_doc_gender);
        // Gender item 1 is what the backend later stores as sex 2.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The nickname has its own screen; its save returns to the profile, and the profile's save
        // returns to MainActivity.
        app.click(R.id.ll_doc_name).top(MineSettingNickNameActivity.class);
        app.type(R.id.etv_mine_set_phone_number, "小明").click(R.id.btn_mine_save);
        app.top(MineUserInfoActivity.class);
        app.click(R.id.btn_mine_save).until(com.eldatia.activity.activity.MainActivity.class);
        // The drawer must show the new name after the return.
        app.until(() -> "小明".equals(((TextView) app.top().findViewById(R.id.tv_nick_name)).getText().toString()));
        JsonObject info = AppDriver.backend().info(phone);
        assertEquals("小明", info.get("nickName").getAsString());
        assertEquals(2, info.get("sex").getAsInt());
    }

    @Test
    public void pickedValuesAreSavedAndShownWhenTheProfileOpensAgain() throws Exception {
        AppDriver app = profile().click(R.id.rl_doc_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 4 is May and the page shows 1985-05-06.
        date.updateDate(1985, 4, 6);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Positions are wheel indices, not values: index 2 of the blood wheel shows O型, index 145
        // of the height wheel 175cm and index 63 of the weight wheel 68kg.
        pick(app, R.id.rl_doc_boold, 2);
        pick(app, R.id.rl_doc_height, 145);
        pick(app, R.id.rl_doc_weight, 63);
        // The location picker has two wheels: province index 2 and city index 1 give 广东省 深圳市.
        pick(app, R.id.rl_doc_local, 2, 1);
        String[] shown = {"1985-05-06", "O型", "175cm", "68kg", "广东省 深圳市"};
        assertTrue(app.texts().containsAll(java.util.Arrays.asList(shown)));
        app.click(R.id.btn_mine_save).until(com.eldatia.activity.activity.MainActivity.class);
        JsonObject info = AppDriver.backend().info(phone);
        // Height and weight go through JsonElement.toString, which would quote a string, so the
        // backend must hold them as JSON numbers to give 175 and 68.
        assertEquals("1985-05-06 O型 175 68 广东省 深圳市", info.get("birthday").getAsString() + " " + info.get("bloodType").getAsString()
                + " " + info.get("height") + " " + info.get("weight") + " " + info.get("location").getAsString());
        // Reopening the profile must load the saved values back.
        app.click(R.id.rl_user_info).top(MineUserInfoActivity.class);
        assertTrue(app.texts().containsAll(java.util.Arrays.asList(shown)));
    }

    /** Opens the row's picker, turns its wheels to the positions (as a scroll ends: listeners told) and confirms. */
    private static void pick(AppDriver app, int row, int... positions) throws Exception {
        app.click(row);
        // The row's click must just have opened this dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are collected in view-tree order, so positions[i] goes to the i-th wheel found.
        find(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < positions.length; i++) {
            // NumberPicker's private setValueInternal with true notifies the value-change listener
            // the way a finished scroll does; setValue on its own would not notify it.
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, positions[i]), ClassParameter.from(boolean.class, true));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed values reach the profile screen.
        app.follow();
    }

    private static void find(View v, List<NumberPicker> out) {
        // Depth-first; a NumberPicker is itself a ViewGroup, and this check comes first, so its
        // own children are never searched.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void nicknameRefusesEmptyOrUnchanged() throws Exception {
        AppDriver app = profile().click(R.id.ll_doc_name);
        // A lone space is refused as empty.
        app.type(R.id.etv_mine_set_phone_number, " ").click(R.id.btn_mine_save);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // The current nickname is refused too, and the screen stays open.
        app.type(R.id.etv_mine_set_phone_number, "用户0004").click(R.id.btn_mine_save);
        assertEquals("用户名不能与旧用户名一样", ShadowToast.getTextOfLatestToast());
        app.top(MineSettingNickNameActivity.class);
    }

    @Test
    public void aGalleryPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        AppDriver app = profile();
        File picture = new File(app.top().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 30 PNG in the cache directory serves as the gallery picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting read access lets the photo button go on to the chooser.
        shadowOf(app.top().getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        app.click(R.id.iv_doc_pic);
        // The photo button lives in a popup window, not in the activity's layout.
        app.window(R.id.btn_photo).findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(app.top()).getNextStartedActivityForResult();
        // The chooser wraps an ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser is answered with a Uri for the picture from the devices Gallery.
        app.answer(chooser, Activity.RESULT_OK, new Intent().setData(Gallery.install().add(picture)));
        app.top(ClipImageActivity.class);
        // Confirming the crop uploads the picture; the test waits for the success toast.
        app.click(R.id.btn_clip_ok).until(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = AppDriver.backend().info(phone).get("headImg").getAsString();
        // The URL the backend stores must serve at least one byte.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
