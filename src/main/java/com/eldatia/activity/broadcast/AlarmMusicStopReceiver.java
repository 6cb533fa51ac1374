/*
 * Handles a broadcast by showing one fixed short toast through ToastUtil; the intent and its
 * extras are not read.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldatia.activity.util.ToastUtil;

/**
 * 定时停止音乐的广播接收者
 */
public class AlarmMusicStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtil.show("收到消息");
    }

}
