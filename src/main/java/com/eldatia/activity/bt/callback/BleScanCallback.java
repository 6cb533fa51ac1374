package com.eldatia.activity.bt.callback;

import com.eldatia.activity.bt.data.BleDevice;

import java.util.List;

/** Scan events: onLeScan for every advertisement, onDeviceFound once per address. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onDeviceFound(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
