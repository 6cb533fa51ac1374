// Stand-in for the low-frequency pulse device (DPMC screen), on Robolectric's Bluetooth shadows: no real device behind it.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Advertises its name, accepts a GATT connection, and takes the app's 7-byte commands
 * A5 5A cmd arg1 arg2 55 AA on its write characteristic: 01 mode, 02 power, 03 time (min, s),
 * 04 start, 05 stop, 06 battery query. It answers on its notify characteristic with 20-byte frames:
 * battery A5 5A 06 .. with ASCII digits at 14-15 and 'L' at 18; ear clip A5 51 00 00 state (1 = off).
 */
public class PulseDevice {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final BluetoothDevice device;
    /** Commands taken, in order, as "mode 2", "power 5", "time 0:15", "start", "stop", "battery". */
    public final List<String> commands = new ArrayList<>();
    public int battery = 47, mode, power, minutes, seconds;
    public boolean running, earClipOff;

    private final BluetoothGattCharacteristic notify;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;

    public PulseDevice(String name, String address) {
        this.name = name;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Puts the device's advertisement in the air: the next scan finds it. */
    public PulseDevice advertise() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[n.length + 5];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        adv[3] = (byte) (n.length + 1); adv[4] = 0x09;
        System.arraycopy(n, 0, adv, 5, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv), -60, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
        return this;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Reports the ear clip off (or back on) to a subscribed app. */
    public void earClip(boolean off) {
        earClipOff = off;
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xA5; frame[1] = 0x51; frame[4] = (byte) (off ? 1 : 0);
        send(frame);
    }

    /** The device goes out of range or is switched off: the link drops from its side. */
    public void dropLink() {
        running = false;
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                take(shadowOf(g).getLatestWrittenBytes());
            }
        });
        shadow.notifyConnection(device.getAddress());
    }

    private void take(byte[] f) {
        if (f == null || f.length != 7 || f[0] != (byte) 0xA5 || f[1] != 0x5A || f[5] != 0x55 || f[6] != (byte) 0xAA) return;
        int a = f[3], b = f[4];
        switch (f[2]) {
            case 1: if (a >= 1 && a <= 3) mode = a; commands.add("mode " + a); break;
            case 2: if (a >= 1 && a <= 12) power = a; commands.add("power " + a); break;
            case 3: minutes = a; seconds = b; commands.add("time " + a + ":" + b); break;
            case 4: running = true; commands.add("start"); break;
            case 5: running = false; commands.add("stop"); break;
            case 6: commands.add("battery"); sendBattery(); break;
            default:
        }
    }

    private void sendBattery() {
        int level = Math.max(0, Math.min(99, battery));
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xA5; frame[1] = 0x5A; frame[2] = 0x06;
        frame[14] = (byte) ('0' + level / 10); frame[15] = (byte) ('0' + level % 10);
        frame[18] = 'L';
        send(frame);
    }

    private void send(byte[] frame) {
        if (!isConnected() || !notifying) return;
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame.clone());
    }
}
