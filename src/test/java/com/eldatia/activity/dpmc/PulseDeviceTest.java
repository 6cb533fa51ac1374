/*
 * Drives the pulse-device fragment on the main screen's third tab. Setup clears the static
 * instance field of both BLE managers by reflection, enables location, advertises a PulseDevice,
 * logs in, opens the monitor tab and keeps the fragment found by its tag. connect() goes through
 * the permission request, the scan dialog and a row tap, then asserts the link is up. The tests
 * compare the fragment's views with the device's recorded commands and its running and connected
 * state.
 */
package com.eldatia.activity.dpmc;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.bt.BleManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import devices.PulseDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pulse-device jobs from the main screen's third tab, with the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class PulseDeviceTest {
    private AppDriver app;
    private DPMCActivity dpmc;
    private PulseDevice device;

    @Before
    public void thirdTab() throws Exception {
        // Nulling each manager's static instance means every test gets new managers instead of one
        // that still holds an earlier test's connection.
        for (Class<?> c : new Class<?>[]{BleManager.class, BleManager2.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        device = new PulseDevice("DP-0427", "C0:FF:EE:00:04:27").advertise();
        app = AppDriver.launchLoggedIn(phone, "secret1").answerPermissions(true).click(R.id.rd_monitor);
        dpmc = (DPMCActivity) app.top(MainActivity.class).getSupportFragmentManager().findFragmentByTag("dpmcFragment");
    }

    private TextView view(int id) {
        return (TextView) dpmc.getView().findViewById(id);
    }

    /**
     * follow() runs the work the click posts before the caller asserts.
     */
    private void tap(int id) throws Exception {
        dpmc.getView().findViewById(id).performClick();
        app.follow();
    }

    /** Connect: the fragment asks for its permissions, the user allows, the scan dialog lists the device, a tap connects. */
    private void connect() throws Exception {
        tap(R.id.tv_connect);
        // The last permission request must include both location permissions and BLUETOOTH.
        List<String> asked = Arrays.asList(shadowOf(app.top()).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH)));
        app.answerPermissions(true);
        BleScanDialog dialog = (BleScanDialog) app.top(MainActivity.class).getSupportFragmentManager().findFragmentByTag("ble");
        ListView list = dialog.getDialog().findViewById(R.id.lv_bt_list);
        // getView builds the first row from the dialog's adapter directly, without waiting for the
        // list to lay it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("DP-0427", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        row.performClick();
        app.follow();
        assertTrue(device.isConnected());
    }

    @Test
    public void connectShowsTheBatteryUntilTheLinkDrops() throws Exception {
        connect();
        assertEquals("设备编号:DP-0427", view(R.id.tv_connect).getText().toString());
        // The battery level reported by the device is shown next to the device number.
        assertEquals("47", view(R.id.tv_dianliang).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.tv_dianliang).getVisibility());

        // When the link drops, the disconnect dialog appears, the button reverts to its connect
        // label and the battery view is hidden.
        device.dropLink();
        app.follow();
        assertTrue(app.dialogTexts().contains("低频脉冲设备蓝牙已断开"));
        assertEquals("连接蓝牙", view(R.id.tv_connect).getText().toString());
        assertEquals(View.GONE, view(R.id.tv_dianliang).getVisibility());
    }

    @Test
    public void modePowerDurationStartStopAndEarClip() throws Exception {
        connect();
        tap(R.id.v_ms3);
        assertEquals("刺激模式  强度>4档  建议10s", view(R.id.tv1).getText().toString());
        // The thirteen presses are more than the range needs, and the level stops at 12.
        for (int i = 0; i < 13; i++) tap(R.id.power_right);
        assertEquals("12", view(R.id.tv_power).getText().toString());
        // Two presses down take the level from 12 to 10, and the dial image changes to the
        // level-10 image.
        tap(R.id.power_left);
        tap(R.id.power_left);
        assertEquals("10", view(R.id.tv_power).getText().toString());
        ImageView point = dpmc.getView().findViewById(R.id.point);
        assertEquals(R.mipmap.dp_point10, shadowOf(point.getDrawable()).getCreatedFromResId());

        tap(R.id.tv_settime);
        // The time screen's root child holds a NumberPicker at index 0 and the confirm view at
        // index 2. A value of 30 gives a countdown of 00:30.
        ViewGroup box = (ViewGroup) ((ViewGroup) app.top(DPTimeActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) box.getChildAt(0)).setValue(30);
        box.getChildAt(2).performClick();
        app.follow();
        assertEquals("00:30", view(R.id.tv_countdown).getText().toString());

        tap(R.id.tv_start);
        // The last four commands carry the mode, the power, the duration as m:ss and then start,
        // in that order.
        assertEquals(Arrays.asList("mode 3", "power 10", "time 0:30", "start"), device.commands.subList(device.commands.size() - 4, device.commands.size()));
        assertTrue(device.running);
        // Ten seconds of the driver's clock take the countdown from 00:30 to 00:20.
        app.run(10000);
        assertEquals("00:20", view(R.id.tv_countdown).getText().toString());

        device.earClip(true);
        app.follow();
        assertTrue(app.dialogTexts().contains("检测到耳夹脱落，请重新佩戴"));

        // A second tap on start while running stops the device and also disconnects it.
        tap(R.id.tv_start);
        assertFalse(device.running);
        assertFalse(device.isConnected());
        assertEquals("开始", view(R.id.tv_start).getText().toString());
        assertEquals("连接蓝牙", view(R.id.tv_connect).getText().toString());
    }

    @Test
    public void modeTwoDefaultRunsOutThenStopsAndDisconnectsQuietly() throws Exception {
        connect();
        tap(R.id.v_ms2);
        tap(R.id.tv_start);
        // Mode 2 defaults to 15 seconds, sent just before the start command.
        assertEquals("time 0:15", device.commands.get(device.commands.size() - 2));
        // Sixteen seconds outlast the 15 s run. The fragment then sends stop and disconnects
        // without showing the disconnect dialog.
        app.run(16000);
        assertEquals("stop", device.commands.get(device.commands.size() - 1));
        assertFalse(device.isConnected());
        assertFalse(app.dialogTexts().contains("低频脉冲设备蓝牙已断开"));
    }

    /** The user leaves the app with the device linked and the system reclaims the main screen; unlike the app's own exits, nothing closed the links before. */
    @Test
    public void mainScreenDestroyedWhileConnectedDropsTheLinkQuietly() throws Exception {
        connect();
        MainActivity main = app.top(MainActivity.class);
        // The system destroys the main screen while the device is linked, and the link is closed
        // with no disconnect dialog.
        app.leaveAndLetTheSystemDestroy();
        assertTrue(main.isDestroyed());
        assertFalse(device.isConnected());
        assertFalse(app.dialogTexts().contains("低频脉冲设备蓝牙已断开"));
    }

    @Test
    public void nothingStartsWithoutPermissionsOrDevice() throws Exception {
        tap(R.id.tv_connect);
        // With permissions denied, no scan dialog is added. Start then only shows the
        // connect-first toast and sends no commands.
        app.answerPermissions(false);
        assertNull(app.top(MainActivity.class).getSupportFragmentManager().findFragmentByTag("ble"));
        tap(R.id.tv_start);
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
        assertTrue(device.commands.isEmpty());
    }
}
