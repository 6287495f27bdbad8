/*
 * Handles push SDK broadcasts through one shared instance. For action 10001 the payload is parsed
 * as JSON, and push_type picks the title and text of a new Message, which goes to
 * AppNotification.newMsg, is then stamped with the logged-in account, saved to the Message
 * database and followed by Ac_Message_System.update(). Actions 10002 and 10005 rebind the push
 * alias. Nothing is handled while the push setting in Config is off, and any exception during
 * parsing stops the message before it is saved.
 */
package com.syterio.cityexpress.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.AppNotification;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Account;
import com.syterio.cityexpress.bean.Config;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.Message;
import com.syterio.cityexpress.enums.PushDataType;
import com.syterio.cityexpress.enums.VerifyStatus;
import com.syterio.cityexpress.ui.ac.Ac_Message_System;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * One shared instance lets MessageSystem register and unregister the same object.
	 */
	private static PushReceiver pushReceiver;

	private PushReceiver() {
	}

	public static PushReceiver getInstance() {
		return pushReceiver == null ? pushReceiver = new PushReceiver() : pushReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The push setting is checked first, so turning it off drops every action, alias binding
		// included.
		if(!Config.getPushConfig()){
			return;
		}
		
		Bundle bundle = intent.getExtras();
		// Only broadcasts carrying a payload are examined, so actions 10002 and 10005 also need
		// one to reach the alias binding.
		if (bundle.getByteArray("payload") != null) {
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				// Bytes are decoded with the platform default charset.
				Log.e("有新的消息", new String(payload));
				if (payload != null) {
					String data = new String(payload);
					try {
						JSONObject object = new JSONObject(data);
						int push_type = object.getInt("push_type");
						JSONObject jsonData= null;
						String order = null;
						// A missing or non-JSON order leaves jsonData null without aborting; types
						// that read jsonData then throw into the outer catch, so their message is
						// neither shown nor saved.
						try {
							order = object.getString("order");
							jsonData = new JSONObject(order);  
						} catch (Exception e) {  
							e.printStackTrace();
						}
						Message m;
						String content;
						m = new Message();
						switch (push_type) {
						case PushDataType.CANCEL_ORDER:
							m.setAttachment_1(order);
							content = "有一笔订单已取消";
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.CANCEL_ORDER);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							break;
						case PushDataType.USER_PAYED:
							content = "有一笔订单已完成付款";
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.USER_PAYED);
							m.setAttachment_1(order);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							break;
						case PushDataType.USER_ENSURE_PAY:
							content = "有一笔订单用户确认支付";
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.USER_ENSURE_PAY);
							m.setReceiverTime(System.currentTimeMillis());
							m.setAttachment_1(order);
							AppNotification.newMsg(context, m);
							break;
						case PushDataType.PASS_VERIFY:
							// The content field is parsed as an Account and replaces the stored
							// user's account before the message is built.
							Account ac = new Gson().fromJson(object.getString("content"), Account.class);
							UserManager.getUserInfo().setAccount(ac);
							content = "亲，您的账号已通过审核";
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.PASS_VERIFY);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							break;
						case PushDataType.NOT_PASS_VERIFY:
							content = "亲，您的账号未通过审核 " + object.getString("content");
							// Only the verify status of the current account changes, and the
							// reason text from content is appended to the message.
							UserManager.getUserInfo().getAccount().setVerifyStatus(VerifyStatus.UN_PASS_VERIFY);
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.NOT_PASS_VERIFY);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							break;
						case PushDataType.USER_ORDERED:
							if(isReceiverOrder()){
								content = "你有一条新的订单在" + jsonData.getString("startPointDetail");
								m.setContent(content);
								m.setTitle("订单消息");
								m.setType(PushDataType.USER_ORDERED);
								m.setReceiverTime(System.currentTimeMillis());
								m.setAttachment_1(order);
								AppNotification.newMsg(context, m);
							} else {
								// Outside the driver's working time: the order is neither shown nor stored
								return;
							}
							break;
						case PushDataType.STAFF_GRAB_ORDER:
							// Here order is replaced by the one nested in order_receiver, and the
							// driver name comes from the first entry of staffs; an empty staffs
							// array throws and drops the message.
							order = object.getJSONObject("order_receiver").getString("order");
							JSONObject obShopper=object.getJSONObject("order_receiver");
							JSONArray arr=obShopper.getJSONArray("staffs");
							JSONObject ob=arr.getJSONObject(0);
							
							Driver dash = new Gson().fromJson(ob.getString("driver"), Driver.class);
							content = "您有一笔订单已被自由人 "+dash.getDriverName()+" 接单";
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.STAFF_GRAB_ORDER);
							m.setReceiverTime(System.currentTimeMillis());
							m.setAttachment_1(order);
							AppNotification.newMsg(context, m);
							
							// Only this type also sends the Ac_MyOrder_REFRESH broadcast.
							Intent i = new Intent("Ac_MyOrder_REFRESH");
							context.sendBroadcast(i);
							
							break;
						case PushDataType.AFFIRM_ORDER:
							// 确认订单
							content = "订单完成 " + jsonData.getString("startPointDetail");
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.AFFIRM_ORDER);
							m.setReceiverTime(System.currentTimeMillis());
							m.setAttachment_1(order);
							AppNotification.newMsg(context, m);
							
							break;
						case PushDataType.RECHAGE:
							// Recharge, withdrawal, coupon and invoice messages show the server's
							// content text as is, under the system title.
							content = object.getString("content");
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.RECHAGE);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							
							break;
						case PushDataType.WITHDRAW:
							content = object.getString("content");
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.WITHDRAW);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							//提现
							
							break;
						case PushDataType.SEND_COUPON:
							content = object.getString("content");
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.SEND_COUPON);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							//送优惠券
							
							break;
						case PushDataType.PICK_UP:
							//确认订单
							content = "订单确认签收 " + jsonData.getString("startPointDetail");
							m.setContent(content);
							m.setTitle("订单消息");
							m.setType(PushDataType.PICK_UP);
							m.setReceiverTime(System.currentTimeMillis());
							m.setAttachment_1(order);
							AppNotification.newMsg(context, m);
							
							break;
						case PushDataType.DEAL_INVOICE:
							//处理发票
							content = object.getString("content");
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(PushDataType.DEAL_INVOICE);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							
							break;
						case PushDataType.DIY:
						{
							// Custom messages take both title and text from the diy object.
							JSONObject diyob = object.getJSONObject("diy");
							content = diyob.getString("msg");
							m.setContent(content);
							m.setTitle(diyob.getString("title"));
							m.setType(PushDataType.DIY); 
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
						}
							break;
						default:
							// Any other code, such as 2, is stored as type 100 with the payload's
							// msg as its text.
							content = object.getString("msg");
							m.setContent(content);
							m.setTitle("系统消息");
							m.setType(100);
							m.setReceiverTime(System.currentTimeMillis());
							AppNotification.newMsg(context, m);
							break;
						}
						
						// The account is set after newMsg has already seen the message; without a
						// login the message is stored with an empty account.
						if (UserManager.isLogin()) {
							m.setAccount(UserManager.getUserInfo().getAccount().getAccount());
						} else {
							m.setAccount("");
						}
						// Messages are saved to the database named Message, and update runs only
						// after a successful save.
						DbUtils.create(context, "Message").save(m);
						Ac_Message_System.update();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 10002:
			// These two actions both just rebind the alias.
			case 10005:
				UserManager.bindAlias();
				break;
			}
		
		}
	}

	/**
	 * Builds a notification that opens Ac_Message_System and cancels itself when tapped; the fixed
	 * id 1 makes each one replace the last.
	 */
	private void setUpNotification(Context c, String title, String content) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(ns);
		int icon = R.mipmap.ic_launcher;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();

		CharSequence contentTitle = title;
		CharSequence contentText = content;
		Intent notificationIntent = new Intent(c, Ac_Message_System.class);
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
		Notification notification = new Notification.Builder(c).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Rejects an order only when Config.inTime returns false for the driver's time setting; if
	 * reading or checking that setting throws, the order is accepted.
	 */
	private boolean isReceiverOrder() {
		try {
			String timeOne = UserManager.getDriver().getTime();
			if (!Config.inTime(timeOne)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
