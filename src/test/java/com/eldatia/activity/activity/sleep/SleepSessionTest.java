package com.eldatia.activity.activity.sleep;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.ListView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pairing the headset stand-in and starting a night's session, from the sleep tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SleepSessionTest extends SleepSetup {
    @Test
    public void pairingListsTheHeadsetConnectsAndDisconnects() throws Exception {
        AppDriver app = paired();
        assertTrue(AppConfig.bleConnected);
        assertTrue(app.texts().contains("已连接"));

        // Reopens the connection screen while the headset is still linked.
        app.click(R.id.sleep_ble_text);
        ListView list = app.top().findViewById(R.id.lv_bt_list);
        // One second of scanning, after which the adapter's count is stable.
        app.run(1000);
        assertEquals(1, list.getAdapter().getCount()); // the connected headset, once: it does not advertise while linked
        // On the already-linked headset the connect button disconnects it.
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        app.back().until(MainActivity.class);
        assertFalse(AppConfig.bleConnected);
        assertTrue(app.texts().contains("未连接"));
    }

    @Test
    public void startSleepChecksTheSignalAndOpensTheSession() throws Exception {
        AppDriver app = session();
        // Values and labels that the session screen must show once streaming starts.
        assertTrue(app.texts().containsAll(Arrays.asList("80", "有效", "智能唤醒", "睡眠提醒", "助眠音乐", "心率(次/分)", "额温(℃)")));
        assertEquals(2, ((ViewPager) app.top().findViewById(R.id.vp)).getAdapter().getCount());
        // The session window must keep the screen on all night.
        assertTrue((app.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(headset.streaming());
    }

    @Test
    public void notWornAsksToRetestAndBadSignalToRecheck() throws Exception {
        headset.worn = false;
        // 7500 ms covers the signal check before its verdict dialog.
        AppDriver app = paired().click(R.id.btn_start).run(7500);
        assertTrue(app.dialogTexts().contains("未检测到正确佩戴，请调整头环后重试"));
        headset.worn = true;
        // Worn but with poor contact, so the retest leads to the bad-signal dialog and not the
        // not-worn one.
        headset.goodContact = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.retest).performClick();
        app.run(7500).until(() -> app.dialogTexts().contains("信号质量不佳，请调整头环位置后重新检测"));
        // Neither failed check may start the stream.
        assertFalse(headset.streaming());
    }

    @Test
    public void bluetoothOffAsksToConnect() throws Exception {
        // With the adapter off, no pairing is attempted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver app = main().click(R.id.btn_start);
        // Start is refused before any signal check.
        assertTrue(app.dialogTexts().contains("蓝牙未连接，请先连接蓝牙"));
        app.click(R.id.sleep_ble_text);
        assertTrue(app.texts().contains("蓝牙未开启"));
    }
}
