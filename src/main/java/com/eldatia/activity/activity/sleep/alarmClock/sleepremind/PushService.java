package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import cn.jpush.android.service.JCommonService;

/**
 * 推送的服务类
 */

public class PushService extends JCommonService {
}
