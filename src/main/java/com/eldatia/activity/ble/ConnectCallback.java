/*
 * Declares a two-method callback for connection and disconnection events.
 */
package com.eldatia.activity.ble;

public interface ConnectCallback {
    public void onConnected();
    public void onDisconnected();
}
