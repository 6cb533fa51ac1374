/*
 * Process-wide receiver that forwards adapter on and off transitions to a single callback.
 * register replaces any earlier registration and callback, and unregister clears both.
 * Intermediate turning-on and turning-off states are ignored.
 */
package com.eldatia.activity.util.broadcastReceiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Reports the phone's Bluetooth turning on or off to one registered screen. */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private static BluetoothStateReceiver instance;
    private BluetoothStateCallback callback;

    public interface BluetoothStateCallback {
        void onBluetoothOn();

        void onBluetoothOff();
    }

    /**
     * synchronized so concurrent first calls still share one receiver.
     */
    public static synchronized BluetoothStateReceiver getInstance() {
        if (instance == null) {
            instance = new BluetoothStateReceiver();
        }
        return instance;
    }

    public void register(Context context, BluetoothStateCallback callback) {
        // Dropping any earlier registration first keeps one screen from being called twice; a
        // second screen's register displaces the first screen's callback.
        unregister(context);
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregister(Context context) {
        callback = null;
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // unregistering twice is harmless.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException notRegistered) {
            // nothing to undo
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, which matches neither branch below.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // A broadcast already queued when unregister ran finds no callback and is dropped.
        if (callback == null) {
            return;
        }
        if (state == BluetoothAdapter.STATE_ON) {
            callback.onBluetoothOn();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            callback.onBluetoothOff();
        }
    }
}
