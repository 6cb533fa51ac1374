/*
 * Receives broadcasts and branches on the intent action, testing it against BLE_WRITE and then
 * BLE_READ; any other action falls through.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("BLE_WRITE")) {
		} else if (action.equals("BLE_READ")) {
		}
	}
}
