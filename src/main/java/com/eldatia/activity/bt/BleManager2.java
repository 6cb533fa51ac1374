/*
 * Drives one pulse device at a time through BleManager. connect disconnects any previous device
 * and asks BleManager for a link. On onConnectSuccess, subscribe picks a write/notify pair, and
 * only when notifications are enabled does connecting go false and the listeners hear onConnected.
 * Scan and connection events fan out to every registered BleConnectCallback, while notified bytes
 * go to the single BleCallback. Command methods build a frame and write it only while isConnected
 * holds, so they do nothing before a connect completes.
 */
package com.eldatia.activity.bt;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.eldatia.activity.bt.callback.BleScanCallback;
import com.eldatia.activity.bt.callback.NotifyCallback;
import com.eldatia.activity.bt.callback.WriteCallback;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.bt.exception.BleException;

import java.util.ArrayList;
import java.util.List;

/**
 * The low-frequency pulse device (DPMC screen), on top of BleManager. It uses the first service
 * that has both a write and a notify characteristic. Commands are 7-byte frames
 * A5 5A cmd arg1 arg2 55 AA: 01 mode, 02 power, 03 time (minutes, seconds), 04 start, 05 stop,
 * 06 battery query. Every notified frame goes to the BleCallback; the device answers in 20-byte
 * frames: battery A5 5A 06 .. with ASCII digits at 14-15 and 'L' at 18, ear clip A5 51 00 00 state (1 = off).
 */
public class BleManager2 {
    private static BleManager2 instance;

    /**
     * Listeners for scan and connection events. setConnectCallback replaces them all, and
     * addConnectCallback appends unless an equal one is already present.
     */
    private final List<BleConnectCallback> callbacks = new ArrayList<>();
    private BleCallback bleCallback;
    /**
     * The device being connected or already connected; BleManager events for any other device
     * object are dropped by reference comparison.
     */
    private BleDevice current;
    /**
     * True from connect until notifications are enabled, a failure or a disconnect; while it is
     * true, isConnected reports false.
     */
    private boolean connecting;
    private boolean pulseActive;
    private String service;
    private String writeCharacteristic;

    public interface BleConnectCallback {
        default void onMessage(String message) {
        }

        default void onDeviceFound(BleDevice device) {
        }

        default void onScanStarted() {
        }

        default void onScanStopped() {
        }

        default void onStartConnect() {
        }

        default void onConnected(BleDevice device) {
        }

        default void onConnectSucceeded(String address) {
        }

        default void onConnectFailed() {
        }

        default void onDisconnected() {
        }
    }

    public interface BleCallback {
        void onDataReceived(byte[] bytes);
    }

    private interface Event {
        void send(BleConnectCallback callback);
    }

    public static synchronized BleManager2 getInstance() {
        if (instance == null) {
            instance = new BleManager2();
        }
        return instance;
    }

    public void init(Application application) {
        setApplication(application);
    }

    public void setApplication(Application application) {
        if (application != null) {
            BleManager.getInstance().init(application);
        }
    }

    public void setConnectCallback(BleConnectCallback callback) {
        callbacks.clear();
        callbacks.add(callback);
    }

    public void addConnectCallback(BleConnectCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void setBleCallback(BleCallback callback) {
        bleCallback = callback;
    }

    private void each(Event event) {
        // Dispatch runs over a copy, so a listener may add or replace listeners while being
        // notified.
        for (BleConnectCallback callback : new ArrayList<>(callbacks)) {
            event.send(callback);
        }
    }

    /** Restarts the shared scan; results go to every connect callback. */
    public void scan() {
        // Stopping first ends any earlier scan, which BleManager would otherwise use to refuse
        // this one, and sends that scan's onScanFinished to its own callback.
        BleManager.getInstance().stopScan();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                each(c -> {
                    if (success) {
                        c.onScanStarted();
                    } else {
                        c.onMessage("scan not started");
                    }
                });
            }

            @Override
            public void onDeviceFound(BleDevice bleDevice) {
                each(c -> c.onDeviceFound(bleDevice));
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The result list is not passed on; listeners build their own list from
                // onDeviceFound.
                each(BleConnectCallback::onScanStopped);
            }
        });
    }

    public void connect(BleDevice device) {
        BleDevice previous = current;
        current = device;
        connecting = true;
        // The previous device's later onDisconnect no longer matches current, so it produces no
        // onDisconnected.
        if (previous != null && previous != device) {
            BleManager.getInstance().disconnect(previous);
        }
        BleManager.getInstance().connect(device, new com.eldatia.activity.bt.callback.BleConnectCallback() {
            @Override
            public void onConnectStart() {
                each(BleConnectCallback::onStartConnect);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                failed(bleDevice, exception.getMessage());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A late success for a device that has since been replaced is ignored.
                if (bleDevice != current) {
                    return;
                }
                subscribe(bleDevice, gatt);
            }

            @Override
            public void onDisconnect(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                if (bleDevice != current) {
                    return;
                }
                // Only the current device's disconnect reaches listeners; both flags are reset, so
                // isConnecting and isPulseActive read false.
                connecting = false;
                pulseActive = false;
                each(BleConnectCallback::onDisconnected);
            }
        });
    }

    private void subscribe(BleDevice device, BluetoothGatt gatt) {
        String notify = null;
        // Services are checked in order. Within one service, the first writable and the first
        // notifiable characteristic are taken, and the first service with both wins. Example: a
        // service with read, write and notify characteristics, in that order, yields the second as
        // write and the third as notify; a service with only a write characteristic is skipped.
        for (BluetoothGattService s : gatt.getServices()) {
            BluetoothGattCharacteristic w = null, n = null;
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (w == null && (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    w = c;
                }
                if (n == null && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    n = c;
                }
            }
            if (w != null && n != null) {
                service = s.getUuid().toString();
                writeCharacteristic = w.getUuid().toString();
                notify = n.getUuid().toString();
                break;
            }
        }
        if (notify == null) {
            failed(device, "no write/notify characteristic");
            return;
        }
        BleManager.getInstance().notify(device, service, notify, new NotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // Only now is the device usable: connecting goes false, so isConnected and the
                // command methods start working.
                connecting = false;
                each(c -> {
                    c.onConnected(device);
                    c.onConnectSucceeded(device.getDeviceAddress());
                });
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                failed(device, exception.getMessage());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (bleCallback != null) {
                    bleCallback.onDataReceived(data);
                }
            }
        });
    }

    /** Drops the half-made link quietly (no onDisconnected) and reports the failure. */
    private void failed(BleDevice device, String message) {
        if (device != current) {
            return;
        }
        // current is cleared before disconnecting, so when BleManager reports the disconnect, the
        // identity check in onDisconnect drops it.
        current = null;
        connecting = false;
        BleManager.getInstance().disconnect(device);
        each(c -> {
            c.onMessage(message);
            c.onConnectFailed();
        });
    }

    public boolean isConnected() {
        // Also false while current is null, since BleManager finds no link for a null device.
        return !connecting && BleManager.getInstance().isDeviceConnected(current);
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isPulseActive() {
        return pulseActive;
    }

    public BleDevice getCurrentDevice() {
        return current;
    }

    public void setMode(int mode) {
        send(0x01, mode, 0);
    }

    public void setPower(int level) {
        send(0x02, level, 0);
    }

    public void setTime(int minutes, int seconds) {
        send(0x03, minutes, seconds);
    }

    public void start() {
        // pulseActive reflects only that the start frame was handed to BleManager; the write
        // result is not waited for.
        pulseActive = send(0x04, 0, 0);
    }

    public void stop() {
        pulseActive = false;
        send(0x05, 0, 0);
    }

    public void queryBattery() {
        send(0x06, 0, 0);
    }

    public void disconnect() {
        pulseActive = false;
        if (current != null) {
            BleManager.getInstance().disconnect(current);
        }
    }

    /**
     * Returns false without writing when not connected. Each argument is cast to a byte, keeping
     * only its low 8 bits. Example: setTime(5, 30) sends A5 5A 03 05 1E 55 AA, and 300 minutes
     * would go out as 0x2C.
     */
    private boolean send(int command, int arg1, int arg2) {
        if (!isConnected()) {
            return false;
        }
        byte[] frame = {(byte) 0xA5, 0x5A, (byte) command, (byte) arg1, (byte) arg2, 0x55, (byte) 0xAA};
        BleManager.getInstance().write(current, service, writeCharacteristic, frame, writeCallback);
        return true;
    }

    /**
     * Shared by every command: success is ignored, and a failure reaches listeners only as
     * onMessage text.
     */
    private final WriteCallback writeCallback = new WriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {
        }

        @Override
        public void onWriteFailure(BleException exception) {
            each(c -> c.onMessage(exception.getMessage()));
        }
    };
}
