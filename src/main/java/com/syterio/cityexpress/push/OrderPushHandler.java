/*
 * Handles new-order pushes by announcing each order aloud and then either posting a notification
 * or showing a grab dialog with a 60-second countdown. showOrder picks the path: with no started
 * activity it speaks and notifies, otherwise it builds a dialog that bindOrderView fills and run()
 * counts down. Orders that arrive while a dialog is open wait in pendingOrders, and onDismiss asks
 * the server before showing the next one. When speech cannot start or ends with an error, the
 * shared callback plays a bundled sound instead. release() tears down the requests, dialog,
 * synthesizer and player.
 */
package com.syterio.cityexpress.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.ActivityDialog;
import com.syterio.cityexpress.activity.GrabOrderDetailActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.OrderModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.PrefsStore;
import com.syterio.cityexpress.widget.CenteredDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 新订单推送：语音播报、通知栏提醒和抢单对话框
 */
public class OrderPushHandler implements DialogInterface.OnDismissListener, View.OnClickListener, Runnable {
	
	/**
	 * Written by playGrabSound and by its completion listener, and read by release and onDismiss;
	 * playGrabSound and release are synchronized on this handler.
	 */
	private volatile MediaPlayer player;
	/**
	 * FIFO queue: orders are appended at the end and taken from index 0.
	 */
	private final List<OrderModel> pendingOrders = new ArrayList<>();
	/**
	 * Non-null only while a countdown runs; its plain tag holds the seconds left and its
	 * R.id.tv_timeout tag holds the order type.
	 */
	private TextView countdownView;
	private Dialog orderDialog;
	private SpeechSynthesizer synthesizer;
	private ResultCallback speechCallback;
	/**
	 * Reset whenever a new synthesizer is created, so the voice parameters are set once per
	 * synthesizer instance.
	 */
	private boolean paramsApplied;
	/**
	 * At most one of each call is tracked; starting a new one cancels the previous call first.
	 */
	private Call pendingCheckCall, grabRequest;
	
	
	/**
	 * Synchronized with playGrabSound so the player cannot be replaced halfway through release.
	 */
	synchronized void release() {
		HttpRequest.cancelCall(pendingCheckCall);
		HttpRequest.cancelCall(grabRequest);
		pendingOrders.clear();
		if (orderDialog != null) {
			// cancel() also dismisses the dialog and so reaches onDismiss, but the queue is
			// already empty by then, so no further order is shown.
			if (orderDialog.isShowing())
				orderDialog.cancel();
			orderDialog = null;
		}
		countdownView = null;
		// Destroyed and nulled so the next speech request builds a fresh synthesizer and reapplies
		// its parameters.
		if (synthesizer != null) {
			synthesizer.destroy();
			synthesizer = null;
		}
		speechCallback = null;
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	
	
	/**
	 * Null messages are ignored, and any failure while showing the toast is only printed.
	 */
	static void showToast(String message) {
		if (message != null) {
			try {
				Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 显示一个最基本的Notification
	 *
	 * @param title   通知栏标题
	 * @param message 通知栏内容
	 */
	static void showNotification(int notificationId, Context context, Intent intent, String title, String message) {
		// showOrder passes the order id as notificationId, so a second push for the same order
		// replaces the earlier notification.
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
				.NOTIFICATION_SERVICE);
		Notification notification = buildNotification(context, intent, title, message);
		notificationManager.notify(notificationId, notification);
	}
	
	
	/**
	 * Fire-and-forget speech: with no callback, no fallback sound plays, and the request is
	 * dropped if something is already being spoken.
	 */
	void speak(String speakText) {
		speakWithCallback(speakText, null);
	}
	
	
	/**
	 * The first call creates the synthesizer asynchronously and speaks only inside onInit. The
	 * callback hears whether startSpeaking succeeded, and SpeechResultListener may call it a
	 * second time if speech later ends with an error.
	 */
	private void speakWithCallback(final String speakText, final ResultCallback callback) {
		final Context context = AppApplication.getInstance();
		if (context != null && speakText != null) {
			LogUtil.debug("speechText", speakText);
			if (synthesizer == null) {
				paramsApplied = false;
				synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
					@Override
					public void onInit(int i) {
						if (i == ErrorCode.SUCCESS) {
							// The synthesizer field can already be null here if release ran
							// between creation and initialisation.
							if (synthesizer == null) {
								if (callback != null)
									callback.onResult(false);
								LogUtil.error("speekText", "SpeechSynthesizer==null");
							} else {
								applyVoiceParams();
								//使用SpeechSynthesizer合成语音
								int ret = synthesizer.startSpeaking(speakText, new SpeechResultListener
										(callback));
								if (callback != null)
									callback.onResult(ret == ErrorCode.SUCCESS);
							}
						} else {
							Toast.makeText(context, "语音合成初始化失败:" + i, Toast.LENGTH_SHORT).show();
							// Cleared so the next request retries creation instead of reusing a
							// synthesizer that failed to start.
							synthesizer = null;
							if (callback != null)
								callback.onResult(false);
							LogUtil.error("speekText", "语音合成初始化失败==" + i);
						}
					}
				});
			} else {
				applyVoiceParams();
				// While speech is playing, a call without a callback is dropped, but a call with
				// one interrupts it. So speak() during an order announcement does nothing, while a
				// newer order announcement replaces the older one.
				if (synthesizer.isSpeaking()) {
					if (callback == null)
						return;
					synthesizer.stopSpeaking();
					callback.onResult(synthesizer.startSpeaking(speakText, new SpeechResultListener(callback)) ==
							ErrorCode.SUCCESS);
				} else {
					int ret = synthesizer.startSpeaking(speakText, new SpeechResultListener(callback));
					if (callback != null)
						callback.onResult(ret == ErrorCode.SUCCESS);
				}
			}
		}
	}
	
	
	/**
	 * Called before every start but only effective once per synthesizer, because paramsApplied
	 * stays true until a new synthesizer is created.
	 */
	private void applyVoiceParams() {
		if (!paramsApplied) {
			// 根据合成引擎设置相应参数
			synthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
			synthesizer.setParameter(SpeechConstant.SPEED, "75");
			synthesizer.setParameter(SpeechConstant.VOLUME, "100");
			synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
			paramsApplied = true;
		}
	}
	
	
	
	void showOrder(final OrderModel order) {
		if (order == null)
			return;
		// While a dialog is visible the new order just joins the queue; onDismiss shows it later.
		if (orderDialog != null && orderDialog.isShowing()) {
			queueOrder(order);
		} else {
			final AppApplication app = AppApplication.getInstance();
			Activity topStarted = app.getTopStartedActivity();
			// With no started activity to host a dialog, the order is announced and posted as a
			// notification that opens ActivityDialog with the order as JSON.
			if (topStarted == null) {//不显示对话框
				try {
					// If speakWithCallback throws, the grab sound plays instead.
					speakWithCallback("一呼百送有" + order.orderTypeName + ",快来抢单吧", speechCallback());
				} catch (Exception ex) {
					ex.printStackTrace();
					playGrabSound();
				}
				Intent intent = new Intent(app, ActivityDialog.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("push", new Gson().toJson(order));
				// The request code is the order id, which buildNotification uses for the
				// PendingIntent, so each order gets its own pending intent.
				intent.putExtra("requestCode", order.orderId);
				showNotification(order.orderId, app, intent, order.orderTypeName, order
						.senderAddress);
				return;
			}
			int layoutId = 0;
			// Orders of type 2 get a fixed prefixed announcement and the quick layout; all others
			// announce their route through announceNewOrder.
			if (order.expressOrderType == 2) { //处理快送订单
				try {
					speakWithCallback("快捷下单。一呼百送有" + order.orderTypeName + ",快来抢单吧", speechCallback());
				} catch (Exception ex) {
					ex.printStackTrace();
					playGrabSound();
				}
				layoutId = R.layout.layout_dialog_order_quick;
			} else {
				layoutId = R.layout.new_order_dialog;
				announceNewOrder(order.orderTypeName, order.senderAddress, order
						.receiverAddress);
			}
			orderDialog = new CenteredDialog(topStarted, layoutId, R.style.DialogWithClose);
			// Registering this handler means every close of the dialog, by button, grab or
			// timeout, runs onDismiss and moves the queue along.
			orderDialog.setOnDismissListener(this);
			// Must run after orderDialog is assigned, because bindOrderView looks up its views on
			// that dialog.
			bindOrderView(order);
			orderDialog.show();
		}
	}
	
	
	
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Stops any ongoing announcement or fallback sound for the order being closed.
		if (synthesizer != null && synthesizer.isSpeaking())
			synthesizer.stopSpeaking();
		if (player != null && player.isPlaying())
			player.stop();
		if (countdownView != null) {
			// Removing the pending tick before dropping the view keeps run() from firing later
			// against a closed dialog.
			countdownView.removeCallbacks(this);
			countdownView = null;
		}
		// Cleared so the next showOrder builds a new dialog rather than queueing behind the closed
		// one.
		orderDialog = null;
		final OrderModel order = pollPendingOrder();
		if (order == null)
			pendingOrders.clear();
		else {
			HttpRequest.cancelCall(pendingCheckCall);
			// The server decides whether to keep alerting. For example, with A shown and B and C
			// queued, closing A polls B: true shows B with C still queued, while false or an error
			// drops B and clears C.
			pendingCheckCall = HttpRequest.get(ApiUrls.judgeGrabCountUrl, new ModelCallback<BaseModel
					<Boolean>>() {
				@Override
				protected void onSuccess(@NonNull BaseModel<Boolean> data) {
					boolean alertGrab = data.object;
					if (alertGrab)
						showOrder(order);
					else
						pendingOrders.clear();
				}
				
				@Override
				protected void onError(@NonNull String message) {
					pendingOrders.clear();
					showToast(message);
				}
			});
		}
	}
	
	
	
	@Override
	public void onClick(final View view) {
		int id = view.getId();
		switch (id) {
			case R.id.iv_close:
				if (orderDialog != null && orderDialog.isShowing())
					orderDialog.dismiss();
				break;
			case R.id.tv_grab_btn:
				// Disabled to block a second grab request; only the error path enables it again.
				view.setEnabled(false);
				// Both tags are set in bindOrderView: the plain tag is the order id, and the keyed
				// tag is the expressOrderType.
				final int orderId = (Integer) view.getTag();
				final int orderType = (Integer) view.getTag(R.id.tv_grab_btn);
				Map<String, String> map = new ArrayMap<>(2);
				map.put("orderId", String.valueOf(orderId));
				HttpRequest.cancelCall(grabRequest);
				// Type 2 orders go to the quick-grab endpoint, all others to the normal one.
				grabRequest = HttpRequest.getWithParams(orderType != 2 ?
						ApiUrls.grabOrderUrl : ApiUrls.quickGrabOrderUrl, map, new ModelCallback<BaseModel<?>>() {
					@Override
					protected void onSuccess(@NonNull BaseModel<?> data) {
						// Dismissing here runs onDismiss, which may bring up the next queued order
						// before the detail screen opens.
						if (orderDialog != null && orderDialog.isShowing())
							orderDialog.dismiss();
						LogUtil.debug("alert_grab", "code=" + data.code + ",success=" + data.success +
								",message=" + data.message);
						Toast.makeText(view.getContext(), "恭喜，抢单成功", Toast.LENGTH_SHORT).show();
						Activity activity = AppApplication.getInstance().getTopActivity();
						if (activity != null)
							OrderDetailActivity.start(activity, orderId, orderType);
					}
					
					@Override
					protected void onError(@NonNull String message) {
						view.setEnabled(true);
						Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
						// The dialog is closed on failure too, so the queue keeps moving after a
						// failed grab.
						if (orderDialog != null && orderDialog.isShowing())
							orderDialog.dismiss();
					}
				});
				break;
			case R.id.tv_see_detail:
				Object tag = view.getTag();
				Object tag2 = view.getTag(R.id.tv_see_detail);
				// This button gets its tags only for type 2 orders in bindOrderView; without both
				// Integer tags the click does nothing.
				if (tag instanceof Integer && tag2 instanceof Integer) {
					Activity activity = AppApplication.getInstance().getTopActivity();
					if (activity != null) {
						// The queue is cleared before dismissing, so onDismiss finds nothing and
						// no further dialog opens over the detail screen.
						pendingOrders.clear();
						GrabOrderDetailActivity.start(activity, (Integer) tag, (Integer) tag2);
						if (orderDialog != null && orderDialog.isShowing())
							orderDialog.dismiss();
					}
				}
				break;
		}
	}
	
	
	
	@Override
	public void run() {
		// With no countdown view there is nothing to count, so the dialog is simply closed.
		if (countdownView == null) {
			if (orderDialog != null && orderDialog.isShowing())
				orderDialog.dismiss();
		} else {
			// Removes any duplicate pending post so only one tick chain runs per dialog.
			countdownView.removeCallbacks(this);
			Object tag = countdownView.getTag();
			if (tag instanceof Integer) {
				// One tick per second: the tag goes 60, 59 and so on. When a tick brings 1 down to
				// 0, the view shows 0 and the dialog is dismissed.
				int timeout = (Integer) tag;
				--timeout;
				countdownView.setTag(timeout);
				// Integer.equals(2) compares the boxed order type set in bindOrderView.
				if (countdownView.getTag(R.id.tv_timeout).equals(2))  //快捷订单的倒计时不留前置空格
					countdownView.setText(String.valueOf(timeout));
				else
					countdownView.setText("    " + timeout);
				if (timeout > 0) {
					countdownView.postDelayed(this, 1000);
				} else {
					orderDialog.dismiss();
				}
			} else
				orderDialog.dismiss();
		}
	}
	
	private void announceNewOrder(String orderTypeName, String senderAddress, String receiverAddress) {
		
		String speakText;
		// If any of the three parts is blank, a generic announcement replaces the route sentence.
		if (AndroidUtils.isBlank(orderTypeName) || AndroidUtils.isBlank(senderAddress) || AndroidUtils.isBlank
				(receiverAddress))
			speakText = "一呼百送有新订单了，快来抢单吧";
		else
			speakText = orderTypeName + "，从" + senderAddress + "到" + receiverAddress;
		try {
			// A failure to start speech is handled twice: the callback covers reported errors, and
			// this catch covers thrown ones.
			speakWithCallback(speakText, speechCallback());
		} catch (Exception ex) {
			ex.printStackTrace();
			showToast(ex.getMessage());
			playGrabSound();
		}
	}
	
	/** Created once and kept until release; when speech fails, it plays the grab sound instead. */
	private ResultCallback speechCallback() {
		// A single lazily created instance is shared by every announcement.
		if (speechCallback == null)
			speechCallback = new ResultCallback() {
				@Override
				public void onResult(boolean result) {
					if (!result)
						playGrabSound();
				}
			};
		return speechCallback;
	}

	/**
	 * Plays the bundled sound once. A sound that is still playing is left alone, a finished player
	 * is released, and a fresh one is created.
	 */
	private synchronized void playGrabSound() {
		try {
			if (player != null) {
				if (player.isPlaying()) {
					LogUtil.error("onSpeekErro", "正在播放。。。");
					return;
				} else
					player.release();
			}
			// If MediaPlayer.create returns null, the following call throws, and the catch below
			// only logs the error.
			player = MediaPlayer.create(AppApplication.getInstance(), R.raw.grab_message);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public synchronized void onCompletion(MediaPlayer mp) {
					// The player frees itself on completion and clears the field so the next call
					// creates a new one.
					mp.release();
					player = null;
				}
			});
			player.start();
		} catch (Exception ex) {
			LogUtil.error("onSpeekErro", ex.getMessage());
		}
		
	}
	
	
	/**
	 * Returns the same order so callers can chain the call.
	 */
	private OrderModel queueOrder(OrderModel order) {
		pendingOrders.add(order);
		return order;
	}
	
	private OrderModel pollPendingOrder() {
		// Takes the oldest waiting order, or returns null when the queue is empty.
		return pendingOrders.size() > 0 ? pendingOrders.remove(0) : null;
	}
	
	
	/**
	 * Builds an auto-cancelling notification with default sound and vibration.
	 */
	private static Notification buildNotification(Context context, Intent intent, String title, String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title)
				.setContentText(message).setTicker("一呼百送有新的消息")
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.push)).setSmallIcon(R.drawable.push_small).setDefaults(Notification
						.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setAutoCancel(true).setWhen(System.currentTimeMillis());
		if (intent != null) {
			// The request code comes from the intent's requestCode extra, defaulting to 100;
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same code.
			builder.setContentIntent(PendingIntent.getActivity(context, intent.getIntExtra
					("requestCode", 100), intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
		return builder.build();
	}
	
	
	/**
	 * Both layouts share view ids. Type 2 orders get a large unpadded countdown, extras listing
	 * only non-zero surcharge and insurance, a sender name and a detail button. Other orders get a
	 * padded countdown and a receiver address.
	 */
	private void bindOrderView(OrderModel order) {
		if (order == null)
			return;
		View grabBtn = orderDialog.findViewById(R.id.tv_grab_btn);
		grabBtn.setOnClickListener(this);
		orderDialog.findViewById(R.id.iv_close).setOnClickListener(this);
		countdownView = (TextView) orderDialog.findViewById(R.id.tv_timeout); //倒计时
		String ext = "";
		int color = 0;
		TextView addrSend = (TextView) orderDialog.findViewById(R.id.tv_addrSend); // 发货地址
		if (order.expressOrderType == 2) {
			countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(36f));  //设置字体大小
			countdownView.setText("60");
			if (order.increaseCommission > 0) //加价部分大于0
				ext = "含：加价" + order.increaseCommission + "元";
			if (order.guaranteedPrice > 0) {//保险金额
				// The "含：" prefix appears only once: insurance is appended after the surcharge
				// text when that exists, and opens the line otherwise.
				if (ext.length() > 0) {
					ext = ext + " 保险" + order.guaranteedPrice + "元";
				} else {
					ext = ext + "含：保险" + order.guaranteedPrice + "元";
				}
			}
			View seeDetail = orderDialog.findViewById(R.id.tv_see_detail);
			seeDetail.setTag(R.id.tv_see_detail, order.expressOrderType);  //类型
			seeDetail.setTag(order.orderId);
			seeDetail.setOnClickListener(this);
			TextView name = (TextView) orderDialog.findViewById(R.id.tv_name); //发件人名字
			if (order.senderName == null) {  //发件人名字
				name.setText("");
			}else {
				name.setText(order.senderName);
			}
			color = Color.parseColor("#FF453E"); //红色

		} else {
			// Normal orders always show the surcharge and whether the order is insured, even when
			// the surcharge is zero.
			ext = "（含：加价" + order.increaseCommission + "元 " + (order.guaranteedPrice > 0 ? "已投保" : "未投保") +
					"）";
			countdownView.setText("    60"); //前置4个空格
			
			TextView receiver = (TextView) orderDialog.findViewById(R.id.tv_addrReceive); //收货人地址
			receiver.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx
					(28f)); //长地址有可能要换行
			if (order.receiverAddress == null) {
				receiver.setText("");
			} else {
				receiver.setText(order.receiverAddress);
			}
			color = Color.parseColor("#ff2663");
		}
		TextView tvExt = (TextView) orderDialog.findViewById(R.id.tv_ext);

		tvExt.setText(ext);
		
		addrSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(28f));
		
		if (order.senderAddress == null) {
			addrSend.setText("");
		} else {
			addrSend.setText(order.senderAddress);
		}
		TextView orderType = (TextView) orderDialog.findViewById(R.id.tv_order_type); //订单类型
		if (order.orderTypeName == null) {
			orderType.setText("");
		} else {
			orderType.setText(order.orderTypeName);
			String orderTypeName = order.orderTypeName;
			// Only this literal order type name gets the highlight colour; every other name is
			// shown in black.
			if (orderTypeName.equals("预约订单")) {
				orderType.setTextColor(color);  //改颜色
			} else {
				orderType.setTextColor(Color.BLACK);
			}
			
		}
		TextView distance = (TextView) orderDialog.findViewById(R.id.tv_distance); //距离
		TextView item = (TextView) orderDialog.findViewById(R.id.tv_item); //物品
		TextView price = (TextView) orderDialog.findViewById(R.id.tv_order_price); //收益
		TextView appointservicetime = (TextView) orderDialog.findViewById(R.id.tv_appointservicetime); //收货时间
		View llyPickTime = orderDialog.findViewById(R.id.ll_pickuptime);//收货时间容器
		// The pick-up time row is hidden entirely when the order has no time.
		if (order.pickUpTime == null) {  //收货时间如果为空，隐藏
			appointservicetime.setText("");
			llyPickTime.setVisibility(View.GONE);
		}else {
			appointservicetime.setText(order.pickUpTime);
			llyPickTime.setVisibility(View.VISIBLE);
		}
		// Read back by onClick to choose the order and the grab endpoint.
		grabBtn.setTag(order.orderId);
		grabBtn.setTag(R.id.tv_grab_btn, order.expressOrderType);
		if (order.itemTypeName == null) {
			item.setText("");
		} else {
			item.setText(order.itemTypeName);
		}
		
		// Up to two decimals with a currency suffix, e.g. 12.5 shows as "12.5元" and 12 as "12元".
		price.setText(new DecimalFormat("#.##元").format(order.projectedRevenue));
		distance.setText("计算中...");
		calculateDistance(order.senderLatitude, order.senderLongitude, distance);
		// Starts at 60 to match the initial text; the first tick runs one second later.
		countdownView.setTag(60); //秒数
		countdownView.setTag(R.id.tv_timeout, order.expressOrderType);
		countdownView.postDelayed(this, 1000);
	}
	
	private void calculateDistance(String lat, String lng, TextView view) {
		// Overwrites the placeholder with blanks, so if either location cannot be parsed the
		// distance stays blank.
		view.setText("   ");
		double sendLat = 0;
		double sendLng = 0;
		try {
			sendLat = Double.parseDouble(lat);
			sendLng = Double.parseDouble(lng);
		} catch (NullPointerException | NumberFormatException ex) {
			ex.printStackTrace();
			return;
		}
		LatLonPoint start;
		try {
			// The start point is the location saved in preferences; a missing or unparsable value
			// ends the lookup quietly.
			Pair<String, String> currentLocation = PrefsStore.getSavedLocation(view.getContext());
			start = new LatLonPoint(Double.parseDouble(currentLocation.first), Double.parseDouble
					(currentLocation.second));
		} catch (NullPointerException | NumberFormatException ex) {
			ex.printStackTrace();
			return;
		}
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, new LatLonPoint(sendLat, sendLng));
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");// 第一个参数表示路径规划的起点和终点，
		// 第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		RouteSearch routeSearch = new RouteSearch(view.getContext());
		// 异步路径规划驾车模式查询
		routeSearch.setRouteSearchListener(new RouteDistanceListener(view));
		// The search result arrives asynchronously and is written straight into the given view by
		// RouteDistanceListener.
		routeSearch.calculateDriveRouteAsyn(query);
	}
	
	/**
	 * Only onCompleted matters. A null error means success and reports nothing more; otherwise the
	 * callback hears whether the error code equals SUCCESS.
	 */
	private static class SpeechResultListener implements SynthesizerListener {
		private ResultCallback callback;
		
		private SpeechResultListener(ResultCallback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onSpeakBegin() {
		
		}
		
		@Override
		public void onBufferProgress(int i, int i1, int i2, String s) {
		
		}
		
		@Override
		public void onSpeakPaused() {
		
		}
		
		@Override
		public void onSpeakResumed() {
		
		}
		
		@Override
		public void onSpeakProgress(int i, int i1, int i2) {
		
		}
		
		@Override
		public void onCompleted(SpeechError speechError) {
			if (speechError != null) {
				if (callback != null)
					callback.onResult(speechError.getErrorCode() == ErrorCode.SUCCESS);
				LogUtil.error("speekText", "ret==" + (speechError.getErrorDescription()));
			}
		}
		
		@Override
		public void onEvent(int i, int i1, int i2, Bundle bundle) {
		
		}
	}
	
	/**
	 * true means speech started or finished without error; false triggers the fallback sound in
	 * speechCallback.
	 */
	interface ResultCallback {
		void onResult(boolean result);
	}
	
	private static class RouteDistanceListener implements RouteSearch.OnRouteSearchListener {
		private TextView distanceView;
		
		private RouteDistanceListener(TextView distanceView) {
			this.distanceView = distanceView;
		}
		
		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int code) {
			// Only results with code 1000 are used; anything else leaves the view as it was.
			if (result != null && code == 1000) {
				List<DrivePath> data = result.getPaths();
				if (data == null || data.isEmpty())
					return;
				String unit;
				// Uses the first path with a positive distance. Below 10 it is shown unchanged in
				// 米; otherwise it is divided by 1000 and shown in 公里. For example, 8 gives "8米"
				// and 1500 gives "1.5公里".
				for (DrivePath driveRouteResult : data) {
					float distance = driveRouteResult.getDistance();
					if (distance > 0) {
						if (distance < 10)
							unit = "米";
						else {
							unit = "公里";
							distance = distance / 1000f;
						}
						distanceView.setText(new DecimalFormat("#.##" + unit).format(distance));
						break;
					}
				}
			}
		}
		
		@Override
		public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
		
		}
		
		@Override
		public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
		
		}
		
		@Override
		public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
		
		}
	}
}
