/*
 * Dispatches JPush system broadcasts by action, after logging every extra through formatExtras.
 * Registration ids and custom messages are re-sent through LocalBroadcastDispatcher. Incoming
 * notifications are stored as MessageBean rows stamped with today's date, and opened notifications
 * launch MessageActivity carrying the original extras. Rich-push callbacks, connection changes and
 * unknown actions are only logged.
 */
package com.eldatia.activity.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.LocalBroadcastDispatcher;
import com.eldatia.activity.activity.sleep.alarmClock.sleepremind.MessageActivity;
import com.eldatia.activity.bean.MessageBean;
import com.eldatia.activity.util.DbManager;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * 
 */
public class MyReceiver extends BroadcastReceiver {

	/**
	 * Holds the message built in the NOTIFICATION_RECEIVED branch; its title, content, time and
	 * read mark are overwritten before each save.
	 */
	MessageBean message = new MessageBean();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, including one from a missing bundle, is caught and logged so no action
		// escapes this receiver.
		try {
			Bundle bundle = intent.getExtras();
			Logger.d("MyReceiver", "[MyReceiver] onReceive - "
					+ intent.getAction() + ", extras: "
					+ formatExtras(bundle));

			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
				String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
				Logger.d("MyReceiver", "[MyReceiver] 接收Registration Id : " + regId);
				// All registration extras, including the id, are copied onto a new intent with the
				// same action, so local listeners read the same keys as JPush sent.
				LocalBroadcastDispatcher.getInstance(context).sendBroadcast(new Intent(intent.getAction()).putExtras(bundle));

			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
					.getAction())) {
				Logger.d("MyReceiver", "[MyReceiver] 接收到推送下来的自定义消息: "
						+ bundle.getString("cn.jpush.android.MESSAGE"));
				// The custom message text and its extra JSON string are passed on under
				// key_message and key_extras on the app's own action.
				LocalBroadcastDispatcher.getInstance(context).sendBroadcast(new Intent("com.eldatia.activity.MESSAGE_RECEIVED_ACTION")
						.putExtra("key_message", bundle.getString("cn.jpush.android.MESSAGE"))
						.putExtra("key_extras", bundle.getString("cn.jpush.android.EXTRA")));
				// 自定义消息（透传）
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
					.getAction())) {
				Logger.d("MyReceiver", "[MyReceiver] 接收到推送下来的通知");
				// 收到新消息
				
				int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
				Logger.d("MyReceiver", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			//smart消息盒子
				message.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
				message.setMessageContent(bundle.getString("cn.jpush.android.ALERT"));
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Calendar months are 0-based, so March (index 2) is written as 3, and no part is
				// zero-padded, so the 5th of March ends in -3-5.
				message.setMessageTime(calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ calendar.get(Calendar.DAY_OF_MONTH));
				message.setReadMark(0);
				DbManager.getInstance().save(message);


			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
					.getAction())) {
				Logger.d("MyReceiver", "[MyReceiver] 用户点击打开了通知");

				//打开自定义的Activity
				Intent i = new Intent(context, MessageActivity.class);
				i.putExtras(bundle);
				// CLEAR_TOP removes activities above an existing MessageActivity in its task, and
				// NEW_TASK is required to start an activity from a receiver context.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

			} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
					.getAction())) {
				Logger.d("MyReceiver", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString("cn.jpush.android.EXTRA"));

			} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
				// The connection state counts as false when the extra is missing.
				boolean connected =
						intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Logger.w("MyReceiver", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			} else {
				Logger.d("MyReceiver", "[MyReceiver] Unhandled intent - "
						+ intent.getAction());
			}
		} catch (Exception e){
			Logger.e("MyReceiver", "[MyReceiver] onReceive failed for "
					+ intent.getAction() + ": " + e);
		}
	}

	// 打印所有的 intent extra 数据
	private static String formatExtras(Bundle bundle){
		// Builds one newline-prefixed line per extra key. The notification id is read as an int
		// and the connection change as a boolean. The JPush extra is parsed as a JSON object and
		// expanded to one line per field, or skipped with a log line when empty, and if it cannot
		// be parsed the error is logged and that key adds nothing. Every other key uses its
		// default string form.
		StringBuilder sb = new StringBuilder();
		for (String key: bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if(key.equals("cn.jpush.android.EXTRA")){
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					Logger.i("MyReceiver", "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						// Each JSON field gets its own line, so {"a":1} gives
						// key:cn.jpush.android.EXTRA, value: [a - 1].
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Logger.e("MyReceiver", "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		return sb.toString();
	}
	
}
