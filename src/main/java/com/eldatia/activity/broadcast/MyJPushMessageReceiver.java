/*
 * Receives JPush results for tag, tag-check, alias and mobile-number operations. Each of the four
 * callbacks first hands the context and result to PushResultRouter.getInstance(). It then calls
 * the matching superclass method, so the router sees each result before the library's default
 * handling runs. No result is inspected or changed here, and keeping the router call first
 * preserves that ordering for any listener the router serves.
 */
package com.eldatia.activity.broadcast;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Jpush标签及别名推送 绑定信息返回处理器
 * 
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultRouter.getInstance().onTagOperatorResult(context, jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}
		
	@Override
	public void onCheckTagOperatorResult(Context context,
			JPushMessage jPushMessage) {
		PushResultRouter.getInstance().onCheckTagOperatorResult(context, jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		PushResultRouter.getInstance().onAliasOperatorResult(context, jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context,
			JPushMessage jPushMessage) {
		PushResultRouter.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	
}
