/*
 * Opens FeedbackActivity for a freshly created user, waits for the five feedback types loaded from
 * the server, then toggles types, types a description and picks photos through a fake gallery
 * before submitting. The photos are blank PNGs of chosen sizes, so the files the server receives
 * can be told apart by their dimensions. FeedbackActivity.imagePaths is static and is cleared in
 * setUp, so photos picked in one test do not carry into the next.
 */
package com.eldatia.activity.activity.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.FeedbackArea;
import devices.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback job: types from the server, text, photos from the gallery, the multipart post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    private Backend backend;
    private Gallery gallery;
    private String phone;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // A random eight-digit suffix after 137 gives each test its own user, e.g. 0.01234567 *
        // 1e8 gives 1234567, formatted as 01234567, so 13701234567; the token goes straight into
        // AppConfig, skipping the login screen.
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        AppConfig.token = backend.login(phone);
        // Granting storage reading up front lets the gallery pick go through without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gallery = Gallery.install();
        FeedbackActivity.imagePaths.clear();
    }

    private AppDriver open() throws Exception {
        AppDriver app = AppDriver.start(FeedbackActivity.class, new Intent());
        RecyclerView types = app.top().findViewById(R.id.feedback_type);
        // Both counts must reach 5: the adapter count shows the server's types have arrived, and
        // the child count shows the rows are laid out, which toggle needs because it reaches rows
        // through getChildAt.
        return app.until(() -> types.getAdapter().getItemCount() == 5 && types.getChildCount() == 5);
    }

    /**
     * index is a child position in the RecyclerView, so it works only for rows currently laid out.
     */
    private void toggle(AppDriver app, int index) {
        RecyclerView types = app.top().findViewById(R.id.feedback_type);
        ((ToggleButton) types.getChildAt(index).findViewById(R.id.question_type)).performClick();
    }

    /**
     * Tapping the slot must ask for an ACTION_PICK intent; the answer hands back a gallery URI for
     * a blank width by height image.
     */
    private void pick(AppDriver app, int slot, int width, int height) throws Exception {
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        ShadowActivity.IntentForResult asked = app.clickOutside(slot);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        app.answer(asked, Activity.RESULT_OK, new Intent().setData(gallery.add(png)));
    }

    @Test
    public void sendsTextTypesAndEachPhotoLeftAfterARemove() throws Exception {
        AppDriver app = open();
        assertTrue(app.texts().containsAll(Arrays.asList("设备问题", "助眠音乐", "其他")));
        toggle(app, 0);
        toggle(app, 2);
        app.type(R.id.ed_afb_problem, "监测时耳机断开");
        // The counter shows typed characters over the 500 limit: the description has 7 characters,
        // hence 7/500.
        assertEquals("7/500", ((TextView) app.top().findViewById(R.id.tv_afb_current_text)).getText().toString());
        pick(app, R.id.iv_afb_1, 40, 30);
        pick(app, R.id.iv_afb_2, 20, 50);
        pick(app, R.id.iv_afb_3, 60, 10);
        // Removing the first photo leaves the 20x50 and 60x10 images, which the checks at the end
        // expect in that order.
        app.click(R.id.iv_afb_cancel_1).click(R.id.bt_afb_commit);
        // A successful submit closes the activity, so no activity is left on top.
        app.until(() -> app.top() == null);

        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        FeedbackArea.Feedback got = FeedbackArea.of(backend).feedbacks().get(0);
        assertEquals(phone, got.phone);
        assertEquals("监测时耳机断开", got.text);
        // Rows 0 and 2 were toggled, and they reach the server as the codes device and music.
        assertEquals(Arrays.asList("device", "music"), got.types);
        assertEquals(2, got.files.size());
        BufferedImage first = ImageIO.read(new ByteArrayInputStream(got.files.get(0)));
        BufferedImage second = ImageIO.read(new ByteArrayInputStream(got.files.get(1)));
        assertEquals(Arrays.asList(20, 50, 60, 10),
                Arrays.asList(first.getWidth(), first.getHeight(), second.getWidth(), second.getHeight()));
    }

    @Test
    public void submitWithoutTextIsRefused() throws Exception {
        AppDriver app = open();
        toggle(app, 1);
        app.click(R.id.bt_afb_commit).run(500);
        assertEquals("请填写问题描述并选择问题类型", ShadowToast.getTextOfLatestToast());
        app.top(FeedbackActivity.class);
        // The activity is still on top and nothing from this test's phone reached the server.
        assertTrue(FeedbackArea.of(backend).feedbacks().stream().noneMatch(f -> f.phone.equals(phone)));
    }
}
