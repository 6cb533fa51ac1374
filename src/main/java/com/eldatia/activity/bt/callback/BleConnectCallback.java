/*
 * Listener for one device's connection: the attempt starting, failing with an exception,
 * succeeding with its open gatt and status, and a later disconnect with its flag and status.
 */
package com.eldatia.activity.bt.callback;

import android.bluetooth.BluetoothGatt;

import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.bt.exception.BleException;

/** Connection events; onConnectSuccess comes once the services are discovered. */
public interface BleConnectCallback {
    void onConnectStart();

    void onConnectFail(BleDevice bleDevice, BleException exception);

    void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    void onDisconnect(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status);
}
