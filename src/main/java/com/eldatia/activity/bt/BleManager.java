/*
 * Wraps Android's BLE APIs behind one process-wide object. A scan runs until stopScan, a scan
 * failure or the timeout, and it deduplicates devices by address. Each connect creates a Link,
 * kept in links under the device address, which also serves as the GATT callback for that client.
 * System callbacks arrive on a binder thread and are posted to the main-thread handler, where a
 * Link ignores them once it is no longer the map's entry for its address. Notify and write results
 * are routed through per-characteristic callback maps held in each Link, and init supplies the
 * context that connectGatt receives.
 */
package com.eldatia.activity.bt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eldatia.activity.bt.callback.BleConnectCallback;
import com.eldatia.activity.bt.callback.BleOperateCallback;
import com.eldatia.activity.bt.callback.BleScanCallback;
import com.eldatia.activity.bt.callback.NotifyCallback;
import com.eldatia.activity.bt.callback.WriteCallback;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.bt.exception.BleException;
import com.eldatia.activity.bt.scan.BleScanRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's BLE layer on android.bluetooth: LE scan with a timeout, GATT connections that are
 * retried on failure (count and interval read at connect time), MTU, notifications and writes.
 * Every callback is delivered on the main thread.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to start sending notifications.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Link per device address; the LinkedHashMap keeps insertion order, so getDevices lists
     * devices in connect order. Replacing or removing an entry is what silences an old Link's
     * callbacks.
     */
    private final Map<String, Link> links = new LinkedHashMap<>();
    /**
     * Devices seen in the current scan, used to report onDeviceFound once per address; cleared at
     * the start of each scan.
     */
    private final List<BleDevice> scanned = new ArrayList<>();
    /**
     * A single Runnable instance, so stopScan can remove exactly the pending timeout with
     * removeCallbacks.
     */
    private final Runnable scanTimeoutTask = this::stopScan;
    private Context context;
    private boolean log;
    /**
     * Retry settings are read when a failed attempt is handled, not stored per Link, so changing
     * them also affects connections in progress. Example: count 2 and interval 1000 give up to
     * three attempts one second apart.
     */
    private int reConnectCount;
    private long reConnectInterval;
    /**
     * Default scan length in milliseconds, used only when no BleScanRequest has been set.
     */
    private long scanTimeout = 10000;
    private BleScanRequest scanRequest;
    /**
     * Non-null exactly while a scan runs; scan uses it to refuse a second scan, and found uses it
     * to drop late results.
     */
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count) {
        reConnectCount = count;
        return this;
    }

    public BleManager setReConnectInterval(long interval) {
        reConnectInterval = interval;
        return this;
    }

    public BleManager setScanTimeout(int timeout) {
        scanTimeout = timeout;
        return this;
    }

    public void setScanRequest(BleScanRequest request) {
        scanRequest = request;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private BluetoothLeScanner scanner() {
        return isBluetoothEnabled() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
    }

    /** Reports onScanStarted(false) when Bluetooth is off or a scan is already running. */
    public void scan(BleScanCallback callback) {
        BluetoothLeScanner scanner = scanner();
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        // Resetting the dedupe list before any result arrives means a device seen in a previous
        // scan is reported as found again.
        scanned.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Posting moves the result to the main thread, and passing this callback lets
                // found discard results from a scan that has since been stopped.
                handler.post(() -> found(this, result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed scan is ended through stopScan, so the caller still gets onScanFinished
                // with whatever was collected.
                handler.post(BleManager.this::stopScan);
            }
        };
        callback.onScanStarted(true);
        scanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        // The timeout from the BleScanRequest takes precedence over scanTimeout; when it fires,
        // stopScan ends the scan exactly as a manual stop would.
        handler.postDelayed(scanTimeoutTask, scanRequest != null ? scanRequest.getScanTimeout() : scanTimeout);
    }

    private void found(ScanCallback from, ScanResult result) {
        // A result posted before stopScan ran but handled after it no longer matches scanCallback
        // and is dropped.
        if (from != scanCallback) {
            return;
        }
        String address = result.getDevice().getAddress();
        // Repeat advertisements from a known address still reach onLeScan, but only the first one
        // in a scan triggers onDeviceFound.
        for (BleDevice device : scanned) {
            if (device.getDeviceAddress().equals(address)) {
                bleScanCallback.onLeScan(device);
                return;
            }
        }
        BleDevice device = new BleDevice(result.getDevice(), result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null);
        scanned.add(device);
        bleScanCallback.onLeScan(device);
        bleScanCallback.onDeviceFound(device);
    }

    /** Ends the running scan (if any) and reports onScanFinished with what it found. */
    public void stopScan() {
        // Cancelling the timeout first means a manual stop leaves no pending task that could end a
        // later scan early.
        handler.removeCallbacks(scanTimeoutTask);
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        // The callback is taken and cleared before onScanFinished runs, so a new scan started from
        // inside that callback keeps its own callback. The list is copied, so the next scan's
        // clear does not change it.
        BleScanCallback callback = bleScanCallback;
        bleScanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanned));
    }

    public void cancelScan() {
        stopScan();
    }

    /** Devices with a connection held or being made. */
    public List<BleDevice> getDevices() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            list.add(link.device);
        }
        return list;
    }

    public List<BleDevice> getConnectedDevices() {
        List<BleDevice> list = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) {
                list.add(link.device);
            }
        }
        return list;
    }

    public boolean isDeviceConnected(BleDevice device) {
        Link link = link(device);
        return link != null && link.connected;
    }

    public void connect(BleDevice device, BleConnectCallback callback) {
        // Any earlier Link for this address is removed and its client closed; with the map entry
        // replaced, that Link's late callbacks fail current() and are ignored.
        Link old = links.remove(device.getDeviceAddress());
        if (old != null && old.gatt != null) {
            old.gatt.close();
        }
        Link link = new Link(device, callback);
        links.put(device.getDeviceAddress(), link);
        callback.onConnectStart();
        link.open();
    }

    /** Active disconnect: onDisconnect follows with isActiveDisConnected = true. */
    public void disconnect(BleDevice device) {
        Link link = link(device);
        if (link != null && link.gatt != null) {
            // Marking the link active stops retries and is passed to onDisconnect. If the link is
            // still connecting, the DISCONNECTED event goes to fail instead, so the caller
            // receives onConnectFail.
            link.active = true;
            link.gatt.disconnect();
        }
    }

    /** Closes every GATT client; no callbacks follow. */
    public void closeGatt() {
        for (Link link : links.values()) {
            // Setting active also cancels a retry already queued, since open returns early for an
            // active Link; the Links stay in the map until clearCache.
            link.active = true;
            link.connected = false;
            link.device.setConnected(false);
            if (link.gatt != null) {
                link.gatt.disconnect();
                link.gatt.close();
            }
        }
    }

    /** Forgets the held devices and their operation callbacks. */
    public void clearCache() {
        // Every Link then fails current(), so its later events are dropped; the GATT clients
        // themselves are not touched here.
        links.clear();
    }

    public List<BluetoothGattService> getServices(BleDevice device) {
        Link link = link(device);
        return link != null && link.gatt != null ? link.gatt.getServices() : Collections.<BluetoothGattService>emptyList();
    }

    public List<BluetoothGattCharacteristic> getCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public void setMtu(BleDevice device, int mtu, BleOperateCallback callback) {
        Link link = link(device);
        if (link == null || !link.connected) {
            callback.onFailure(new BleException("device not connected"));
            return;
        }
        // Only one MTU request is tracked per link; a second request before onMtuChanged replaces
        // the first callback, which then never hears back.
        link.mtuCallback = callback;
        // A false return means Android did not queue the request, so no onMtuChanged will come and
        // the failure is reported at once.
        if (!link.gatt.requestMtu(mtu)) {
            link.mtuCallback = null;
            callback.onFailure(new BleException("requestMtu refused"));
        }
    }

    /** Enables notifications (CCC descriptor) and routes the values to the callback. */
    public void notify(BleDevice device, String serviceUuid, String characteristicUuid, NotifyCallback callback) {
        Link link = link(device);
        // find returns null unless the link is connected and both UUIDs resolve; UUID.fromString
        // throws on a malformed string.
        BluetoothGattCharacteristic characteristic = find(link, serviceUuid, characteristicUuid);
        if (characteristic == null || !link.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException("notify unavailable: " + characteristicUuid));
            return;
        }
        // Registered before the descriptor write so onDescriptorWrite can find it. One notify
        // callback is held per characteristic UUID, and a new one replaces the old.
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC);
        // Without a CCC descriptor, enabling notification locally is all that can be done, so
        // success is reported immediately.
        if (descriptor == null) {
            callback.onNotifySuccess();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.writeDescriptor(descriptor)) {
            link.notifyCallbacks.remove(characteristic.getUuid());
            callback.onNotifyFailure(new BleException("descriptor write refused"));
        }
    }

    public void write(BleDevice device, String serviceUuid, String characteristicUuid, byte[] data, WriteCallback callback) {
        Link link = link(device);
        BluetoothGattCharacteristic characteristic = find(link, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            callback.onWriteFailure(new BleException("characteristic unavailable: " + characteristicUuid));
            return;
        }
        // Registered before the write so onCharacteristicWrite can find it. A second write to the
        // same characteristic before the first completes replaces the callback, so only the later
        // caller hears a result.
        link.writeCallbacks.put(characteristic.getUuid(), callback);
        characteristic.setValue(data);
        if (!link.gatt.writeCharacteristic(characteristic)) {
            link.writeCallbacks.remove(characteristic.getUuid());
            callback.onWriteFailure(new BleException("write refused"));
        }
    }

    private Link link(BleDevice device) {
        return device == null ? null : links.get(device.getDeviceAddress());
    }

    private BluetoothGattCharacteristic find(Link link, String serviceUuid, String characteristicUuid) {
        // A link still discovering services counts as not connected here, because connected is set
        // only after discovery succeeds.
        if (link == null || !link.connected) {
            return null;
        }
        BluetoothGattService service = link.gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    /** One device's GATT client and its pending operation callbacks. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleConnectCallback callback;
        final Map<UUID, NotifyCallback> notifyCallbacks = new HashMap<>();
        final Map<UUID, WriteCallback> writeCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        BleOperateCallback mtuCallback;
        boolean connected;
        /**
         * Set by disconnect or closeGatt; an active link is neither retried nor reopened.
         */
        boolean active;
        int retries;

        Link(BleDevice device, BleConnectCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * A Link is live only while it is the map's entry for its address; connect, fail and
         * clearCache all end that.
         */
        boolean current() {
            return links.get(device.getDeviceAddress()) == this;
        }

        void open() {
            if (!current() || active) {
                return;
            }
            log("connect " + device.getDeviceAddress() + " try " + retries);
            // autoConnect false asks for a direct connection attempt. A null client means the call
            // failed outright, and it is reported as status -1.
            gatt = device.getDevice().connectGatt(context, false, this);
            if (gatt == null) {
                fail(-1);
            }
        }

        void fail(int status) {
            links.remove(device.getDeviceAddress());
            callback.onConnectFail(device, new BleException("connection failed, status " + status));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                // Events from an old client, whether from a previous retry or a replaced Link, are
                // ignored by checking both the map entry and the current client.
                if (!current() || g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // The client is closed on every disconnect, so a retry opens a fresh one.
                    g.close();
                    // Three outcomes follow. A link that had finished discovery reports
                    // onDisconnect and leaves the map. A link that is not yet connected, not
                    // active and has retries left is reopened after reConnectInterval. Anything
                    // else ends in onConnectFail.
                    if (connected) {
                        connected = false;
                        device.setConnected(false);
                        links.remove(device.getDeviceAddress());
                        callback.onDisconnect(active, device, g, status);
                    } else if (!active && retries < reConnectCount) {
                        retries++;
                        handler.postDelayed(this::open, reConnectInterval);
                    } else {
                        fail(status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (!current() || g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // connected is set only here, after a successful discovery, which is also the
                    // only place onConnectSuccess is called.
                    connected = true;
                    device.setConnected(true);
                    callback.onConnectSuccess(device, g, status);
                } else {
                    // Removing the link first makes the disconnect event that follows fail
                    // current(), so it cannot trigger a retry; fail's own removal is then a no-op.
                    links.remove(device.getDeviceAddress());
                    g.disconnect();
                    g.close();
                    fail(status);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                // The callback is taken and cleared first, so an onMtuChanged with no pending
                // request is ignored.
                BleOperateCallback cb = mtuCallback;
                mtuCallback = null;
                if (cb == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onSuccess(status);
                } else {
                    cb.onFailure(new BleException("requestMtu failed, status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // The notify callback stays registered after this, since it also receives the
                // characteristic's later values.
                NotifyCallback cb = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                if (cb == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onNotifySuccess();
                } else {
                    cb.onNotifyFailure(new BleException("descriptor write failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The value is copied on the binder thread before posting, so the bytes reported are
            // those present when the write completed.
            byte[] value = characteristic.getValue() != null ? characteristic.getValue().clone() : new byte[0];
            handler.post(() -> {
                // Write callbacks are one-shot and removed here; a success is always reported as
                // packet 1 of 1.
                WriteCallback cb = writeCallbacks.remove(characteristic.getUuid());
                if (cb == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onWriteSuccess(1, 1, value);
                } else {
                    cb.onWriteFailure(new BleException("write failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Older Android versions call this overload, whose value is read from the
            // characteristic; newer ones call the three-argument form, and both end in changed.
            changed(characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic, value);
        }

        private void changed(BluetoothGattCharacteristic characteristic, byte[] value) {
            // Copied before posting, so the delivered bytes cannot change before the main thread
            // handles them.
            byte[] data = value.clone();
            handler.post(() -> {
                NotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
                if (cb != null) {
                    cb.onCharacteristicChanged(data);
                }
            });
        }
    }
}
