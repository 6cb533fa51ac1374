/*
 * Lets the user turn on Bluetooth and scan for BLE devices, listing only those whose name contains
 * "SLEEP". checkBluetoothState is the gate. It first requires location services, then updates the
 * on/off display and calls startBleScan when Bluetooth is enabled. It is reached from onCreate,
 * the refresh and scan taps, the Bluetooth-on callback and activity results. The devices list is
 * shared by the adapter and the scan callbacks; it is cleared at each scan start and appended to
 * as devices are found. The Bluetooth state receiver lives from onResume to onPause, and the
 * BleConnector listener from onCreate to onDestroy.
 */
package com.eldatia.activity.activity.sleep;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.adapter.BleDeviceAdapter;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.bt.callback.BleScanCallback;
import com.eldatia.activity.bt.scan.BleScanRequest;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.LocationUtil;
import com.eldatia.activity.util.broadcastReceiver.BluetoothStateReceiver;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.view.DeleteAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class BluetoothConnectActivity extends BaseActivity implements ConnectStateListener {

    // 搜索后的设备列表显示相关变量
    private ListView deviceList;
    /**
     * self lets anonymous listeners call activity methods such as startActivityForResult.
     */
    private BluetoothConnectActivity self;
    private BleDeviceAdapter deviceAdapter;
    private List<BleDevice> devices;
    /**
     * The brand is logged and checked in onActivityResult to accept one vendor's result code.
     */
    String brand = android.os.Build.BRAND;//获取手机品牌
    String model = android.os.Build.MODEL;

    private TextView statusText;
    private TextView tipText;
    private RelativeLayout linkLayout;
    private RelativeLayout scanLayout;
    private ImageView refreshButton;
    private Animation rotateAnimation;
    private ImageView backButton;
    /**
     * bluetoothOn holds the last known Bluetooth state. It decides whether a link tap requests
     * Bluetooth and whether refresh and scan taps restart scanning.
     */
    private boolean bluetoothOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_bt_connect);
        self = this;
        initViews();

    }
    private void registerReceiver() {
        BluetoothStateReceiver bluetoothStateReceiver = BluetoothStateReceiver.getInstance();
        bluetoothStateReceiver.register(this, new BluetoothStateReceiver.BluetoothStateCallback() {
            @Override
            public void onBluetoothOn() {
                // When Bluetooth turns on, checkBluetoothState rechecks location and starts a
                // scan.
                showBluetoothOn();
                checkBluetoothState();
                Toast.makeText(BluetoothConnectActivity.this, getString(R.string.phone_ble_open), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBluetoothOff() {
                // 停止刷新动画
                refreshButton.clearAnimation();
                // When Bluetooth turns off, scanning UI stops, the list is emptied and the tip is
                // shown again.
                bluetoothOn = false;
                tipText.setVisibility(View.VISIBLE);
                devices.clear();
                deviceAdapter.notifyDataSetChanged();
                showBluetoothOff();
                Toast.makeText(BluetoothConnectActivity.this, getString(R.string.phone_ble_closed), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means state callbacks arrive only while
        // the screen is in the foreground.
        registerReceiver();
        Logger2.getInstance().log("BluetoothConnectActivity","onResume");

    }


    /*初始化View设置点击事件*/
    @SuppressLint("ResourceType")
    private void initViews() {
        Logger2.getInstance().log("phone :", "品牌：" + brand + ",型号：" + model);
        BleConnector.getInstance().addListener(this);

        statusText = findViewById(R.id.tv_blue_tooth_link_msg);
        tipText = findViewById(R.id.tv_blue_tooth_link_tips);

        linkLayout = findViewById(R.id.rl_blue_tooth_link);
        scanLayout = findViewById(R.id.rl_scan_blue_tooth);

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bluetoothOn) {
                    // The discoverable request, code 1, also asks the user to turn Bluetooth on if
                    // it is off; the reply is handled in onActivityResult.
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    self.startActivityForResult(discoverableIntent, 1);
                }
            }
        });

        backButton = findViewById(R.id.iv_prev);
        // 返回键
        backButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });

        refreshButton = findViewById(R.id.ib_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh cancels any running scan before checkBluetoothState starts a new one,
                // so two scans never overlap.
                if (bluetoothOn) {
                    BleManager.getInstance().cancelScan();
                    checkBluetoothState();
                }
            }
        });
        scanLayout.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                if (bluetoothOn) {
                    BleManager.getInstance().cancelScan();
                    checkBluetoothState();
                }
            }
        });
        deviceList = findViewById(R.id.lv_bt_list);
        devices = new ArrayList<>();
        // The first list holds every device BleManager already knows, not only SLEEP ones, until
        // the first scan start clears and filters it.
        devices.addAll(BleManager.getInstance().getDevices());
        deviceAdapter = new BleDeviceAdapter(self, devices);
        deviceList.setAdapter(deviceAdapter);


        // The refresh icon spins with a linear interpolator, so its rotation speed stays constant.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.animator.rotate);
        // 使用 LinearInterpolator 插补器
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);

        // This only stores a scan request with a 5000 ms timeout; the scan itself starts in
        // startBleScan, which relies on this request being set first.
        startScan();

        // Scanning starts at once only if Bluetooth is already enabled; otherwise it waits for the
        // link tap or the on-callback.
        if (BleManager.getInstance().isBluetoothEnabled()) {
            checkBluetoothState();
        }

    }

    private void loadSleepDevices(){
        List<BleDevice> list = BleManager.getInstance().getDevices();
        // This appends rather than replaces, so callers clear devices first. The match is
        // case-sensitive: "MY-SLEEP-01" is kept, "sleep01" is skipped, and a null name is skipped.
        for(BleDevice device:list){
            if(device.getDeviceName() != null && device.getDeviceName().contains("SLEEP")) {
                devices.add(device);
            }
        }
        // The adapter may not exist yet, so the refresh is guarded.
        if(deviceAdapter!=null){
            deviceAdapter.notifyDataSetChanged();
        }

    }
    private void startScan() {

        BleScanRequest bleScanRequest = new BleScanRequest.BleScanRequestBuilder()
                .setScanTimeout(5000L)
                .build();

        BleManager.getInstance().setScanRequest(bleScanRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning is cancelled and the spinner stopped when the screen leaves view.
        BleManager.getInstance().cancelScan();
        if (refreshButton != null) {
            refreshButton.clearAnimation();
        }
        Logger2.getInstance().log("BluetoothConnectActivity","onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleConnector.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BluetoothStateReceiver.getInstance().unregister(this);
        Logger2.getInstance().log("BluetoothConnectActivity","onPause");
    }
    private  void checkBluetoothState(){
        // Location services must be on before any Bluetooth check; otherwise a dialog offers the
        // location settings.
        if (LocationUtil.isLocationEnabled(this)) {
            if (!BleManager.getInstance().isBluetoothEnabled()) {
                bluetoothOn = false;
                showBluetoothOff();
            } else {
                bluetoothOn = true;
                showBluetoothOn();
                startBleScan();
            }
        }else {
            showLocationDialog(this,"提示","您手机未开启位置服务，是否去开启？");
        }
    }
    @Override
    public void onStateChanged(boolean isInitiative) {
        // A connection state change only redraws the rows, since the adapter reads device state
        // itself.
        deviceAdapter.notifyDataSetChanged();
        Logger2.getInstance().log("BluetoothConnectActivity","isInitiative = "+isInitiative);

    }
    @Override
    public void onMonitorStart() {
        deviceAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.getInstance().log("BluetoothConnectActivity","resultCode = "+resultCode);

        if(requestCode==1) {
            // For the discoverable request, Android returns the discoverable duration as
            // resultCode when the user accepts, so 120 matches a 120-second grant. RESULT_OK and
            // this vendor's code 1 are also treated as Bluetooth turned on; anything else leaves
            // it off.
            if (brand.equalsIgnoreCase("oppo") && resultCode == 1) {
                bluetoothOn = true;
                checkBluetoothState();
            } else if (resultCode == RESULT_OK || resultCode == 120){
                bluetoothOn = true;
                checkBluetoothState();
            } else {
                bluetoothOn = false;
            }
        } else if (requestCode == 1315 && LocationUtil.isLocationEnabled(this)) {
            checkBluetoothState();
        }

    }

    /*开启蓝牙扫描*/
    public void startBleScan() {

        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                // Each scan start spins the icon, rebuilds the list from the known SLEEP devices
                // and redraws it.
                refreshButton.startAnimation(rotateAnimation);
                // 清空列表
                devices.clear();
                loadSleepDevices();
                deviceAdapter.notifyDataSetChanged();
            }
            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onDeviceFound(BleDevice bleDevice) {
                // Only named devices containing "SLEEP" are added, but the list is redrawn for
                // every device found.
                if(bleDevice.getDeviceName() != null && bleDevice.getDeviceName().contains("SLEEP")) {
                    devices.add(bleDevice);
                }
                deviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The spinner stops when the scan ends, at the latest after the 5000 ms timeout.
                refreshButton.clearAnimation();

            }

        });
    }
    /*蓝牙开启状态下UI显示设置*/
    private void showBluetoothOn() {

        statusText.setText("蓝牙已开启");
        // The tip is hidden once Bluetooth is on; showBluetoothOff does not restore it, so the
        // off-callback does that.
        tipText.setVisibility(View.INVISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.normal_blue));
    }
    /*蓝牙未开启状态下UI显示设置*/
    private void showBluetoothOff() {

        statusText.setText("蓝牙未开启");
        statusText.setTextColor(getResources().getColor(R.color.blue_light_sky));
    }

    /**
     * 显示两选项的弹框
     */
    void showLocationDialog(Context context, String title, String message) {
        // The title is set only when non-empty. "确定" opens the location settings with request code
        // 1315, which onActivityResult handles; "点错了" just closes the dialog.
        final DeleteAlertDialog dialog = new DeleteAlertDialog(context);
        if (title != null && !title.isEmpty())
            dialog.setTitle(title);

        dialog.setMessage(message);

        dialog.setYesButton("确定", new DeleteAlertDialog.YesListener() {
            @Override
            public void onYes() {
                dialog.dismiss();

                Intent locationIntent = new Intent();
                locationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationIntent, 1315);
            }
        });
        dialog.setNoButton("点错了", new DeleteAlertDialog.NoListener() {
            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
