// Stand-in for the EEG sleep headset "SLEEP" (not the maker's firmware), on Robolectric's Bluetooth shadows.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Advertises as "SLEEP" while no phone holds its link, accepts a GATT connection, offers the sleep service 0003CDD0 with the write
 * characteristic CDD2 and the notify characteristic CDD1 (with its 0x2902 descriptor), and answers the
 * commands written to it: START (A5 5A F1 ..) streams data frames every 160 ms (40 samples at 250 Hz),
 * STOP (A5 5A F2 ..) ends the stream with the end-of-recording frame, QUERY (A5 5A F6 ..) sends a status
 * frame. The EEG is computed: delta, theta and alpha sines plus noise; not worn gives a flat line, a bad
 * contact adds 50 Hz hum. Frames are plain (big-endian), as stubs/native/AES.c reads them:
 *   A5 5A 01 seq wear batt hr spo2 posture tempHi tempLo x y z n (n x int16 EEG in 0.1 uV) 55 AA
 *   A5 5A 02 seq 55 AA (end of recording)      A5 5A 03 wear batt 55 AA (status)
 *   A5 5A A1 00 00 00 00 55 AA (switching off) A5 5A A2 batt 00 00 00 55 AA (battery too low, switching off)
 */
public class SleepHeadset {
    public static final UUID SERVICE = UUID.fromString("0003CDD0-0000-1000-8000-00805F9B0131");
    public static final UUID NOTIFY = UUID.fromString("0003CDD1-0000-1000-8000-00805F9B0131");
    public static final UUID WRITE = UUID.fromString("0003CDD2-0000-1000-8000-00805F9B0131");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final int SAMPLES = 40, RATE = 250, PERIOD_MS = 160;

    public final BluetoothDevice device;
    public boolean worn = true, goodContact = true;
    public int battery = 80;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random noise = new Random(7);
    private final Runnable stream = this::sendData;
    private final ScanResult advert;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying, streaming;
    private int seq;
    private long sample;

    /** Puts the headset in range: the next scan reports it (the result must be there before the scan starts). */
    public SleepHeadset(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("SLEEP");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] name = "SLEEP".getBytes();
        byte[] adv = new byte[3 + 2 + name.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;
        adv[3] = (byte) (name.length + 1); adv[4] = 0x09;
        System.arraycopy(name, 0, adv, 5, name.length);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(adv), -55, SystemClock.elapsedRealtimeNanos());
        advertise(true);
    }

    /** Like a BLE peripheral, it advertises only while no central holds the link. */
    private void advertise(boolean on) {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        if (on) scanner.addScanResult(advert);
        else ReflectionHelpers.<Set<ScanResult>>getField(scanner, "scanResults").remove(advert);
    }

    public boolean connected() {
        return gatt != null && shadow().isConnected();
    }

    public boolean streaming() {
        return streaming;
    }

    /** The user switches the headset off. */
    public void switchOff() {
        send(new byte[]{(byte) 0xA5, 0x5A, (byte) 0xA1, 0, 0, 0, 0, 0x55, (byte) 0xAA});
        streaming = false;
    }

    /** The battery runs down to the given level; at 5% or less the headset says so and switches off. */
    public void drainTo(int level) {
        battery = level;
        if (level <= 5) {
            send(new byte[]{(byte) 0xA5, 0x5A, (byte) 0xA2, (byte) level, 0, 0, 0, 0x55, (byte) 0xAA});
            streaming = false;
        }
    }

    private ShadowBluetoothGatt shadow() {
        return Shadow.extract(gatt);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadow();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        // the headset sees what the phone's stack does: writes (commands), the CCC write, the link state
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    streaming = notifying = false;
                    advertise(true);
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    advertise(false);
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] command = shadow.getLatestWrittenBytes();
                app.onCharacteristicWrite(g, c, status);
                command(command);
            }
        });
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void command(byte[] c) {
        if (c == null || c.length < 3 || c[0] != (byte) 0xA5 || c[1] != 0x5A) return;
        if (c[2] == (byte) 0xF1 && !streaming) {
            streaming = true;
            handler.postDelayed(stream, PERIOD_MS);
        } else if (c[2] == (byte) 0xF2 && streaming) {
            streaming = false;
            handler.removeCallbacks(stream);
            handler.post(() -> send(new byte[]{(byte) 0xA5, 0x5A, 0x02, (byte) seq++, 0x55, (byte) 0xAA}));
        } else if (c[2] == (byte) 0xF6) {
            handler.post(() -> send(new byte[]{(byte) 0xA5, 0x5A, 0x03, (byte) (worn ? 1 : 0), (byte) battery, 0x55, (byte) 0xAA}));
        }
    }

    private void sendData() {
        if (!streaming) return;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        long minute = sample / (RATE * 60);
        int temp = 364 + (int) (minute % 3);
        f.write(0xA5); f.write(0x5A); f.write(0x01); f.write(seq++ & 0xFF);
        f.write(worn ? 1 : 0); f.write(battery);
        f.write(58 + noise.nextInt(6)); f.write(96 + noise.nextInt(3)); f.write(worn ? 5 - (int) (minute / 30 % 3) : 7);
        f.write(temp >> 8); f.write(temp & 0xFF);
        f.write(noise.nextInt(5)); f.write(2); f.write(-3 & 0xFF);
        f.write(SAMPLES);
        for (int i = 0; i < SAMPLES; i++, sample++) {
            double t = sample / (double) RATE;
            double uv = worn ? 25 * Math.sin(2 * Math.PI * 2 * t) + 10 * Math.sin(2 * Math.PI * 6 * t)
                    + 20 * Math.sin(2 * Math.PI * 10 * t) + 5 * noise.nextGaussian() : 0.3 * noise.nextGaussian();
            if (!goodContact) uv += 300 * Math.sin(2 * Math.PI * 50 * t);
            int v = (int) Math.round(uv * 10);
            f.write(v >> 8); f.write(v & 0xFF);
        }
        f.write(0x55); f.write(0xAA);
        send(f.toByteArray());
        handler.postDelayed(stream, PERIOD_MS);
    }

    private void send(byte[] frame) {
        if (!notifying || !connected()) return;
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }
}
