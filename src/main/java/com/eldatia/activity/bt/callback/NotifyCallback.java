package com.eldatia.activity.bt.callback;

import com.eldatia.activity.bt.exception.BleException;

/** Notification subscription result and the values the characteristic then sends. */
public interface NotifyCallback {
    void onNotifySuccess();

    void onNotifyFailure(BleException exception);

    void onCharacteristicChanged(byte[] data);
}
