/*
 * Wraps a scanned BluetoothDevice with the name it advertised and a mutable connected flag. Name
 * lookups prefer that advertised name, and address lookups go straight to the system device.
 */
package com.eldatia.activity.bt.data;

import android.bluetooth.BluetoothDevice;

/** A BLE peripheral seen in a scan, with the name it advertised. */
public class BleDevice {
    private final BluetoothDevice device;
    private final String name;
    /**
     * Starts false; callers set it, since nothing in this class tracks the link.
     */
    private boolean connected;

    public BleDevice(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        // A null advertised name falls back to the system's cached name, which may itself be null.
        return name != null ? name : device.getName();
    }

    public String getDeviceAddress() {
        return device.getAddress();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
