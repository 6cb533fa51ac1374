package com.eldatia.activity.bt.callback;

import com.eldatia.activity.bt.exception.BleException;

/** Result of a characteristic write (sent as one packet: current = total = 1). */
public interface WriteCallback {
    void onWriteSuccess(int current, int total, byte[] justWrite);

    void onWriteFailure(BleException exception);
}
