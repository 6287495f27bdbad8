/*
 * Posts one status-bar notification per incoming message and then broadcasts ACTION_BRO so that
 * open screens can refresh. Sound and vibration follow the user's Config flags. Tapping the
 * notification sends the ACTION broadcast rather than starting an activity directly, so the
 * broadcast's receivers decide what opens.
 */
package com.syterio.cityexpress.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Config;
import com.syterio.cityexpress.bean.Message;

/**
 * 新消息通知：在通知栏显示，点击时发送 ACTION（AC_Main 打开消息页，程序在后台时 MessageSystem 启动程序）；
 * 同时发送 ACTION_BRO 通知界面有新消息
 */
public class AppNotification {
	public static final String ACTION = "appNotification.Action";
	public static final String ACTION_BRO = "appNotification.Action_BRO";

	public static void newMsg(Context context, Message message) {
		// The current time, truncated to int, serves as both the PendingIntent request code and
		// the notification id. Each message therefore gets its own notification and intent instead
		// of replacing the previous one.
		int id = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, new Intent(ACTION), 0);
		// Starts at 0, which means no default sound or vibration, and adds each flag only when its
		// setting is on.
		int defaults = 0;
		if (Config.getVoiceConfig()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (Config.getRockConfig()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(message.getTitle())
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setWhen(message.getReceiverTime())
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
		// Sent after notify, whatever the sound and vibration settings are.
		context.sendBroadcast(new Intent(ACTION_BRO));
	}
}
