/*
 * Runs the connect, monitor and reconnect cycle for one sleep-sensor link over BleManager.
 * connectWithDialog starts a connection; on success connect looks up the write and notify
 * characteristics and requests an MTU, and only a successful MTU result calls startMonitoring,
 * which sets AppConfig.bleConnected, tells each listener and subscribes BleSleepManager to data.
 * Unexpected drops and failed automatic attempts post a message to reconnectHandler, which retries
 * every 2 seconds up to 100 times, while disconnect(true) cancels pending retries and tears the
 * GATT down. Connection events append lines to the log file.
 */
package com.eldatia.activity.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Message;

import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.bt.callback.BleConnectCallback;
import com.eldatia.activity.bt.callback.BleOperateCallback;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.bt.exception.BleException;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class BleConnector {
    private static BleConnector instance;

    /**
     * Notified in insertion order; a listener added twice is called twice, and removeListener
     * drops only its first occurrence.
     */
    private List<ConnectStateListener> listeners = new ArrayList<>();
    /**
     * Device to retry; set only in onDisconnect after an unexpected drop and read by
     * reconnectHandler, so retries do nothing until such a drop has happened.
     */
    private BleDevice bleDevice;
    /**
     * Filled by connect from the service scan; if the service or characteristic is absent they
     * keep their previous value, null on first use.
     */
    public BluetoothGattCharacteristic writeCharacteristic = null;
    public BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * True from onConnectStart until the attempt succeeds or fails; automatic retries skip while
     * it is set, but manual connects ignore it.
     */
    private boolean connecting=false;

    public static BleConnector getInstance() {
        if (instance == null) {
            synchronized (BleConnector.class) {
                if (instance == null) {
                    instance = new BleConnector();
                }
            }
        }
        return instance;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public BluetoothGattCharacteristic getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    /**
     * A registered listener stays notified until it is removed.
     */
    public void addListener(ConnectStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The flag is set before listeners run so they already see the link as up, and the data
     * subscription follows them.
     */
    public void startMonitoring() {
        AppConfig.bleConnected = true;
        for (ConnectStateListener listener : listeners) {
            listener.onMonitorStart();
        }

        BleSleepManager.getInstance().subscribeData();
    }

    /**
     * With false, the flags change and listeners hear of it but the GATT stays open so a retry can
     * follow; with true, pending retries are cancelled and BleSleepManager state, the GATT and the
     * cache are cleared.
     */
    public void disconnect(boolean isDisconnected) {
        AppConfig.bleConnected = false;
        BleSleepManager.getInstance().setReceiving(false);
        // A copy, as a listener may remove itself here (SignalCheckDialog dismisses).
        for (ConnectStateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(isDisconnected);
        }
        if (isDisconnected) {
            if (reconnectHandler != null) {
                reconnectHandler.removeMessages(0);
            }
            BleSleepManager.getInstance().resetState();
            BleManager.getInstance().closeGatt();
            BleManager.getInstance().clearCache();
        }
    }

    public void connect(BleDevice device) {
        BleSleepManager.getInstance().setDevice(device);
        List<BluetoothGattService> mBluetoothGattServices = BleManager.getInstance().getServices(BleSleepManager.getInstance().getDevice());
        // 在睡眠服务中查找写特征和通知特征
        for (BluetoothGattService service : mBluetoothGattServices) {
            // Type 0 is BluetoothGattService.SERVICE_TYPE_PRIMARY; the expected UUIDs are
            // lower-cased because UUID.toString prints lowercase hex, so an upper-case literal
            // would never match.
            if (service.getType() == 0 && service.getUuid().toString().equals("0003CDD0-0000-1000-8000-00805F9B0131".toLowerCase())) {
                List<BluetoothGattCharacteristic> gattCharacteristics = BleManager.getInstance().getCharacteristics(service);
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if (characteristic.getUuid().toString().equals("0003CDD2-0000-1000-8000-00805F9B0131".toLowerCase())) {
                        writeCharacteristic = characteristic;
                        // Writes on this characteristic then go out without waiting for a write
                        // response.
                        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    } else if (characteristic.getUuid().toString().equals("0003CDD1-0000-1000-8000-00805F9B0131".toLowerCase())) {
                        notifyCharacteristic = characteristic;
                    }
                }
            }
        }

        // Monitoring starts only once the MTU request succeeds: the data frames do not fit the
        // default MTU, so on failure the link is dropped.
        BleManager.getInstance().setMtu(device, 103, new BleOperateCallback() {
            @Override
            public void onSuccess(int status) {
                startMonitoring();
            }

            @Override
            public void onFailure(BleException exception) {
                disconnect(true);
            }
        });
    }

    /**
     * Automatic retries since the last success; reset on success and when the limit stops
     * retrying.
     */
    private int reconnectCount = 0;

    /**
     * A non-null activity marks a manual connect with loading and result dialogs; null marks an
     * automatic retry posted by reconnectHandler.
     */
    public void connectWithDialog(Activity activity, BleDevice device) {
        if (device == null) {
            return;
        }
        // Example: a retry fires while an earlier attempt is still between onConnectStart and its
        // result, so it returns here instead of starting a second connect.
        if(activity==null&&connecting==true){
            return;
        }
        BleManager.getInstance().connect(device, new BleConnectCallback() {
            @Override
            public void onConnectStart() {
                connecting=true;
                FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "蓝牙发起连接  " + AppUtils.getInstance().getCurrentTime());
                if (activity != null) {
                    MyAlert.openDialogLoading(activity, true);
                }


            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                connecting=false;
                if (activity != null) {
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogFinish(activity, "提示", "蓝牙连接失败");
                    BleConnector.getInstance().disconnect(true);  //手动连接失败走disconnect会断开自动重连
                }else{
                    // reconnectCount is not reset here, so failed retries add up toward the limit.
                    reconnectHandler.sendEmptyMessageDelayed(0, 2000);//自动重连失败，2秒后再试

                }
                FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "蓝牙连接失败  " + AppUtils.getInstance().getCurrentTime());

            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                connecting=false;
                BleConnector.getInstance().connect(device);
                // Resetting only once the link is up ends the current retry run.
                reconnectCount = 0;
                if (activity != null) {
                    MyAlert.openDialogLoading(activity, false);
                    MyAlert.openAlertDialogFinish(activity, "提示", "蓝牙已连接");
                }
                FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "蓝牙连接成功  " + AppUtils.getInstance().getCurrentTime());
            }

            @Override
            public void onDisconnect(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                //status!=0  自动断开重连;   status==0手动断开不走重连
                BleConnector.getInstance().disconnect(status == 0 ? true : isActiveDisConnected);
                FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "蓝牙断开……  状态码" + status + "  isactive==" + isActiveDisConnected + "  " + AppUtils.getInstance().getCurrentTime());

                // Example: status 8 with isActiveDisConnected false gives disconnect(false) and a
                // retry in 2 s; status 0 gives disconnect(true) and no retry.
                if (!isActiveDisConnected && status != 0) {
                    bleDevice = device;
                    reconnectHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        });
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first builds the
     * BleConnector, so getInstance must first run on a thread with a Looper, such as the main
     * thread.
     */
    private Handler reconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileManager.getInstance().appendLine(MyApplication.getAppContext().getExternalFilesDir("log").getPath(), AppConfig.logFileName, "正在重连中……   重连次数 " + reconnectCount + AppUtils.getInstance().getCurrentTime());
            if (bleDevice != null) {
                // Counts 0 through 99 each start a retry, so 100 retries at least 2 s apart run
                // before the message seen with count 100 calls disconnect(true) and resets the
                // count.
                if (reconnectCount < 100) {
                    reconnectCount++;
                    connectWithDialog(null, bleDevice);
                } else {
                    disconnect(true);     //重连次数达到上限，停止重连
                    reconnectCount = 0;
                }
            }
        }
    };
}
