package com.eldatia.activity.bt.callback;

import com.eldatia.activity.bt.exception.BleException;

/** Result of a one-shot GATT operation such as an MTU request. */
public interface BleOperateCallback {
    void onSuccess(int status);

    void onFailure(BleException exception);
}
