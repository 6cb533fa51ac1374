package com.eldatia.activity.activity.sleep;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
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

import backend.Backend;
import devices.SleepHeadset;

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

    @Test
    public void bluetoothOffAsksToConnect() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver app = AppDriver.launch().until(MainActivity.class).run(500).click(R.id.btn_start);
        assertTrue(app.dialogTexts().contains("蓝牙未连接，请先连接蓝牙"));
        app.click(R.id.sleep_ble_text);
        assertTrue(app.texts().contains("蓝牙未开启"));
    }
}
