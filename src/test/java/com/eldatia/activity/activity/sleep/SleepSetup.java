package com.eldatia.activity.activity.sleep;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;
import devices.SleepHeadset;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user on the sleep tab, the headset stand-in in range; the way to a paired headset and a session. */
abstract class SleepSetup {
    final Context context = RuntimeEnvironment.getApplication();
    Backend backend;
    SleepHeadset headset;
    String phone;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // as in a new process: the previous test's link is gone
        AppConfig.bleConnected = false;
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        PrefsUtils.putBoolean(context, "isFirstRun", false);
        PrefsUtils.putBoolean(context, "isFirstSleepRun", false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = new SleepHeadset("A4:C1:38:00:51:EE");
        // the session's moon screen animates forever: unpaused, Robolectric's Choreographer runs each
        // requested frame at once (moving the clock itself), so idling never ends; paused, frames come
        // every frame interval as the driver's clock runs
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The logged-in main screen. */
    AppDriver main() throws Exception {
        return AppDriver.launchLoggedIn(phone, "secret1").run(500);
    }

    AppDriver paired() throws Exception {
        AppDriver app = main();
        app.click(R.id.sleep_ble_text).top(BluetoothConnectActivity.class);
        ListView list = app.top().findViewById(R.id.lv_bt_list);
        app.until(() -> list.getAdapter().getCount() == 1);
        app.run(100);
        list.getChildAt(0).findViewById(R.id.btn_connect).performClick();
        app.until(() -> app.dialogTexts().contains("蓝牙已连接"));
        assertTrue(headset.connected());
        return app.back().until(MainActivity.class);
    }

    AppDriver session() throws Exception {
        return start(paired());
    }

    /** Start on the sleep tab, the signal check, and its start button: the session screen. */
    AppDriver start(AppDriver app) throws Exception {
        app.click(R.id.btn_start).run(7500);
        app.until(() -> app.dialogTexts().contains("信号良好"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sleep_start).performClick();
        return app.until(SleepingActivity.class).run(500);
    }

}
