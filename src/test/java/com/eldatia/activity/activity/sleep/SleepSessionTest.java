package com.eldatia.activity.activity.sleep;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ListView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import devices.SleepHeadset;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing the headset stand-in and a night's session, from the sleep tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SleepSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;
    private SleepHeadset headset;
    private String phone;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        AppConfig.bleConnected = false; // as in a new process (the previous test's link is gone)
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        UserBean user = new UserBean();
        user.setPhoneNumber(phone);
        user.setToken(backend.login(phone));
        DbManager.getInstance().save(user);
        PrefsUtils.putBoolean(context, "Guid_is_first", true);
        PrefsUtils.putBoolean(context, "isFirstRun", false);
        PrefsUtils.putBoolean(context, "isFirstSleepRun", false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = new SleepHeadset("A4:C1:38:00:51:EE");
        // the session's moon screen animates forever: unpaused, Robolectric's Choreographer runs each
        // requested frame at once (moving the clock itself), so idling never ends; paused, frames come
        // every frame interval as the driver's clock runs
        ShadowChoreographer.setPaused(true);
    }

    private AppDriver paired() throws Exception {
        AppDriver app = AppDriver.launch().until(MainActivity.class).run(500);
        app.click(R.id.sleep_ble_text).top(BluetoothConnectActivity.class);
        ListView list = app.top().findViewById(R.id.lv_bt_list);
        app.until(() -> list.getAdapter().getCount() == 1);
        app.run(100);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        app.until(() -> app.dialogTexts().contains("蓝牙已连接"));
        assertTrue(headset.connected());
        return app.back().until(MainActivity.class);
    }

    @Test
    public void pairingListsTheHeadsetConnectsAndDisconnects() throws Exception {
        AppDriver app = paired();
        assertTrue(AppConfig.bleConnected);
        assertTrue(app.texts().contains("已连接"));

        app.click(R.id.sleep_ble_text);
        ListView list = app.top().findViewById(R.id.lv_bt_list);
        app.run(100);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        app.back().until(MainActivity.class);
        assertFalse(AppConfig.bleConnected);
        assertTrue(app.texts().contains("未连接"));
    }

    /** Start on the sleep tab, the signal check, and its start button: the session screen. */
    private AppDriver session() throws Exception {
        AppDriver app = paired().click(R.id.btn_start).run(7500);
        app.until(() -> app.dialogTexts().contains("信号良好"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sleep_start).performClick();
        return app.until(SleepingActivity.class).run(500);
    }

    @Test
    public void startSleepChecksTheSignalAndOpensTheSession() throws Exception {
        AppDriver app = session();
        assertTrue(app.texts().containsAll(Arrays.asList("80", "有效", "智能唤醒", "睡眠提醒", "助眠音乐", "心率(次/分)", "额温(℃)")));
        assertEquals(3, ((ViewPager) app.top().findViewById(R.id.vp)).getAdapter().getCount());
        assertTrue((app.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(headset.streaming());
    }

    @Test
    public void notWornAsksToRetestAndBadSignalToRecheck() throws Exception {
        headset.worn = false;
        AppDriver app = paired().click(R.id.btn_start).run(7500);
        assertTrue(app.dialogTexts().contains("未检测到正确佩戴，请调整头环后重试"));
        headset.worn = true;
        headset.goodContact = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.retest).performClick();
        app.run(7500).until(() -> app.dialogTexts().contains("信号质量不佳，请调整头环位置后重新检测"));
        assertFalse(headset.streaming());
    }

    @Test
    public void bluetoothOffAsksToConnect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver app = AppDriver.launch().until(MainActivity.class).run(500).click(R.id.btn_start);
        assertTrue(app.dialogTexts().contains("蓝牙未连接，请先连接蓝牙"));
        app.click(R.id.sleep_ble_text);
        assertTrue(app.texts().contains("蓝牙未开启"));
    }
}
