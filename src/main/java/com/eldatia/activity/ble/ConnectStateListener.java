/*
 * BleConnector calls onMonitorStart once monitoring begins and onStateChanged from disconnect.
 */
package com.eldatia.activity.ble;

public interface ConnectStateListener {
    //连接成功后调用该方法，用于startMonitoring
    public void onMonitorStart();
    //待连接状态发生变化时调用该方法
    public void onStateChanged(boolean connected );
}
