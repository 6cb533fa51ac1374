/*
 * Runs brain-state monitoring on the main screen against a simulated headset from the devices
 * package. setUp sets two first-run flags to false, turns on GPS and Bluetooth in the shadows,
 * creates the headset at a fixed address, resets AppConfig.bleConnected and launches the app
 * logged in with a random phone. started() pairs the headset, picks the monitor tab, presses start
 * and returns MonitorFragment, so tests can read its percentages. The other tests switch the
 * headset off or drain it and check the dialogs and the button text that follow.
 */
package com.eldatia.activity.activity.monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.BluetoothConnectActivity;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import devices.SleepHeadset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Brain-state monitoring from the main screen's 监测 tab, with the headset stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private SleepHeadset headset;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtils.putBoolean(context, "isFirstRun", false);
        PrefsUtils.putBoolean(context, "isFirstSleepRun", false);
        // Location and Bluetooth are turned on before launch, the conditions BLE scanning on
        // Android checks.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = new SleepHeadset("A4:C1:38:00:51:EE");
        // Called only for its effect; the returned backend is not kept.
        AppDriver.backend();
        AppConfig.bleConnected = false; // statics of the earlier test's app
        // 10000000 plus up to 8e7 gives a number from 10000000 to 89999999, always eight digits: a
        // random value of 0.5 gives "13750000000".
        app = AppDriver.launchLoggedIn("137" + (10000000 + (int) (Math.random() * 8e7)), "secret1").run(500);
    }

    private MonitorFragment started() throws Exception {
        // 1500 ms lets headset samples reach the fragment before its values are read.
        app.pairHeadset().click(R.id.rd_brain).click(R.id.btn).run(1500);
        return ((MainActivity) app.top()).getMonitorFragment();
    }

    @Test
    public void startFollowsTheSpectrumAndStopAsksFirst() throws Exception {
        MonitorFragment monitor = started();
        assertTrue(headset.streaming());
        assertTrue(app.texts().contains("信号正常"));
        // The bottom navigation is hidden during a session and must be visible again after stop.
        assertEquals(View.INVISIBLE, app.top().findViewById(R.id.rg_buttom_nav).getVisibility());
        // the headset's EEG is alpha-rich: relax (alpha share) leads focus (beta) and stress (gamma)
        assertTrue(monitor.relaxPercent > 20 && monitor.relaxPercent > 3 * monitor.focusPercent);
        assertTrue(monitor.relaxPercent > 3 * monitor.stressPercent);
        // Rest is the complement of focus, within 0.01.
        assertEquals(100 - monitor.focusPercent, monitor.restPercent, 0.01);

        app.click(R.id.btn);
        assertTrue(app.dialogTexts().contains("您确定要退出吗?"));
        // The confirmation dialog has its own yes view, not an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        app.run(500);
        assertFalse(headset.streaming());
        // The button's text, spaces included, returns to the start label.
        assertTrue(app.texts().contains("开    始"));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.rg_buttom_nav).getVisibility());
    }

    @Test
    public void notConnectedLeadsToPairing() throws Exception {
        // Without a paired headset, start shows the not-connected dialog instead of starting.
        app.click(R.id.rd_brain).click(R.id.btn);
        assertTrue(app.dialogTexts().contains("蓝牙未连接，请先连接蓝牙"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        app.run(100).top(BluetoothConnectActivity.class);
        // After going back, the tab's inner image also opens pairing.
        app.back().click(R.id.img_inner).top(BluetoothConnectActivity.class);
    }

    @Test
    public void headsetSwitchedOffEndsTheSession() throws Exception {
        started();
        headset.switchOff();
        // 1000 ms lets the switch-off event reach the screens.
        app.run(1000);
        // the sleep tab's hint (same event, one hint at a time) shows first
        assertTrue(app.dialogTexts().contains("星眠睡眠仪已关机！"));
        assertTrue(app.texts().contains("开    始"));
    }

    @Test
    public void lowBatteryIsTold() throws Exception {
        started();
        // Draining the battery to 5 must bring up the low-battery dialog while monitoring runs.
        headset.drainTo(5);
        app.run(1000);
        assertTrue(app.dialogTexts().contains("设备电量低请充电!"));
    }
}
