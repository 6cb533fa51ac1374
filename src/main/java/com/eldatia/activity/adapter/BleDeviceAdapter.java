/*
 * Binds a list of BLE devices to rows that show the name, the address and a connect/disconnect
 * button, and runs the connect or disconnect when that button is tapped. Each row's label depends
 * on two checks that must agree: BleManager's view of the connection and the device's own
 * connected flag. A tap first stops the scan. It then either disconnects through BleConnector, or,
 * when no device is connected, marks this device connected and starts BleConnector's dialog-driven
 * connect. When another device is already connected and the low-frequency pulse is active, a
 * warning dialog is shown instead.
 */
package com.eldatia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.bt.BleManager2;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.view.NormalDialog;

import java.util.List;

/**
 * 蓝牙连接页面列表适配器
 *
 */
public class BleDeviceAdapter extends BaseAdapter {

    /**
     * Device list shared with the caller; a null list gives zero rows in getCount.
     */
    private List<BleDevice> devices;
    private LayoutInflater inflater;
    private Activity activity;

    public BleDeviceAdapter(Activity activity, List<BleDevice> list) {
        this.activity = activity;
        devices = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder is assigned on both branches, so it is not effectively final; finalHolder below
        // is the copy the click listener can capture.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bt_connect_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_bt_name);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_bt_address);
            holder.connectButton = (Button) convertView.findViewById(R.id.btn_connect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ViewHolder finalHolder = holder;
        BleDevice device = devices.get(position);
        holder.nameText.setText(device.getDeviceName());
        holder.addressText.setText(device.getDeviceAddress());
        // "断开" is shown only when BleManager reports the device connected and its flag is also
        // set; if either check fails, the row offers "连接".
        if (BleManager.getInstance().isDeviceConnected(device) && device.isConnected()) {
            holder.connectButton.setText("断开");
            holder.connectButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.connectButton.setText("连接");
            holder.connectButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
        // The keyed tag carries the underlying device object on the button; nothing in this
        // adapter reads it back.
        holder.connectButton.setTag(R.string.device, device.getDevice());
        holder.connectButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Scanning is stopped on every tap, whichever branch follows.
                BleManager.getInstance().stopScan();

                // This branch uses only BleManager's state, not the device flag, so a device
                // BleManager reports as connected is disconnected even if its flag is false.
                if (BleManager.getInstance().isDeviceConnected(device)) {
                    BleConnector.getInstance().disconnect(true);
                    device.setConnected(false);
                    Toast.makeText(activity, activity.getString(R.string.device_disconnect), Toast.LENGTH_SHORT).show();
                } else {

                    // With some device already connected, a tap shows the warning dialog only when
                    // the pulse is active; otherwise the tap does nothing more.
                    if (BleManager.getInstance().getConnectedDevices().size() != 0) {
                        if (BleManager2.getInstance().isPulseActive()) {
                            showDialog(activity, "提示", "低频脉冲和脑电设备不能同时使用\r" +
                                    "若要使用脑电设备请先结束低频脉冲");
                        }
                    } else {
                        // The flag is set before the connection attempt; the button reads "连接中..."
                        // until the row is bound again, when the label once more follows both
                        // checks.
                        device.setConnected(true);
                        BleConnector.getInstance().connectWithDialog(activity, device);
                        finalHolder.connectButton.setText("连接中...");
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 显示提示框
     */
    void showDialog(Context context, String title, String message) {
        // Builds a one-button dialog; a null or empty title is left unset, and the confirm button
        // only dismisses the dialog.
        final NormalDialog dialog = new NormalDialog(context);
        if (title != null && !title.isEmpty())
            dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setConfirmButton("确定", new NormalDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Caches the three row views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView nameText;
        public TextView addressText;
        public Button connectButton;

    }


}
