package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.os.Bundle;

import com.eldatia.activity.service.MusicService;
import com.eldatia.activity.util.ToastUtil;

/**
 * 定时停止音乐的广播接收者
 */
public class AlarmMusicStopReceiver extends BroadcastReceiver {

    /**
     * Shows a toast and stops the selection's players; the intent content is not read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtil.show("收到消息");
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", MusicService.Control.STOP);
        context.startService(new Intent(context, MusicService.class).putExtras(bundle));
    }

}
