/*
 * Lets the user pay for the order passed in the intent extra "order" by account balance, offline
 * cash, Alipay or WeChat, optionally with a coupon picked in AC_Coupons. Each pay method fills a
 * TreeMap with account id, access token, order id and pay way (plus the user coupon id, except for
 * cash), posts it through HttpUtil and reads the integer "state" of the JSON reply, where 0 is the
 * only success value. A confirmed payment leads to one of two outcomes chosen by pay type: the
 * order-ok screen for IT_PAY, or ME_PAY with offline cash; otherwise a refresh broadcast, an
 * ORDER_PAIED result and the order list. Balance payment needs a pay password, which the user sets
 * through two matching password dialogs and an SMS captcha. Alipay results arrive through the
 * handler, and a broadcast with action "1" also reports success.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.Manifest;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.alipay.Pay;
import com.syterio.cityexpress.alipay.PayResult;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Coupon;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.UserCoupon;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.enums.PushDataType;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.PasswordDialog;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.wxpay.WXPay;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式界面
 */
@ContentView(R.layout.ac_payment_mode)
public class AC_Payment_Mode extends BaseActivity implements OnClickListener,
		PushDataType {

	@ViewInject(R.id.id_tv_coupons)
	private TextView tv_coupons;

	@ViewInject(R.id.layout_rl_coupons)
	private View rl_coupons;

	@ViewInject(R.id.id_tv_payway_for_balance)
	private View tv_payway_for_balance;

	@ViewInject(R.id.id_tv_payway_for_cash)
	private View tv_payway_for_cash;

	@ViewInject(R.id.id_tv_payway_for_alipay)
	private View tv_payway_for_alipay;

	@ViewInject(R.id.id_tv_payway_for_weChart)
	private View tv_payway_for_weChart;
	/**
	 * Set together with userCoupon when a coupon is chosen and cleared together with it otherwise;
	 * cash payment checks this field, while the online methods check userCoupon.
	 */
	private Coupon coupons;// 优惠券
	private UserCoupon userCoupon;
	private Order order;
	
	/**
	 * Formats the coupon validity range, for example a start and end date rendered as
	 * "2016.01.05".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

	private BroadcastReceiver receiver;
	private IntentFilter filter;

	/**
	 * Both image paths come from the launching intent's extras, may stay null when there are no
	 * extras, and are only forwarded to UIHelper.showOrderOk.
	 */
	private String imageUrlPath1;
	private String imageUrlPath2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = this.getIntent().getExtras();
		if (mBundle != null) {
			imageUrlPath1 = mBundle.getString("imageUrl_1");
			imageUrlPath2 = mBundle.getString("imageUrl_2");
		}
		// The receiver is registered before the order check below, so it exists even when the
		// screen finishes at once for a missing order.
		receiver = new InnerBrocast();
		filter = new IntentFilter();
		filter.addAction("1");
		// Passing a broadcast permission means only senders holding APP_BROADCAST can deliver the
		// "1" action to this receiver.
		this.registerReceiver(receiver, filter, Manifest.permission.APP_BROADCAST, null);
		ActionBarUtil.init(this, R.mipmap.arrow_back, "支付方式", false);
		// Injection must run before the listeners are attached, because the @ViewInject fields
		// stay null until it fills them.
		ViewUtils.inject(this);
		tv_coupons.setOnClickListener(this);
		// The selected-coupon panel starts hidden; onActivityResult swaps it with the plain coupon
		// link once a coupon is picked.
		rl_coupons.setVisibility(View.GONE);
		rl_coupons.setOnClickListener(this);
		tv_payway_for_alipay.setOnClickListener(this);
		tv_payway_for_balance.setOnClickListener(this);
		tv_payway_for_cash.setOnClickListener(this);
		tv_payway_for_weChart.setOnClickListener(this);
		// Every payment method and the success paths read this order, so without it the screen
		// closes before any of them can run.
		order = (Order) getIntent().getSerializableExtra("order");
		if (order == null) {
			finish();
			return;
		}
		// Taken together these checks hide the cash option for both IT_PAY and ME_PAY orders; only
		// other pay types keep it.
		if (order.getPayType() == PayType.IT_PAY) {
			tv_payway_for_cash.setVisibility(View.GONE);
		}
		if (order.getPayType() == PayType.ME_PAY) {
			if (order.getPayWay() == PayWay.PAY_OFFLINE_CASH) {
				tv_payway_for_cash.setVisibility(View.GONE);
			}

		}
		if (order.getPayType() == PayType.ME_PAY) {
			tv_payway_for_cash.setVisibility(View.GONE);

		}

		// 注册短信验证回调
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The item shows only tab characters and is disabled, so tapping it does nothing.
		TextView item = ActionBarUtil.initMenuItem(menu, R.id.item1, this,
				"\t\t\t\t", false);
		item.setEnabled(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_payway_for_cash:
			payway_for_cash();
			break;
		case R.id.id_tv_payway_for_alipay:
			payway_for_alipay();
			break;
		case R.id.id_tv_payway_for_balance:
			// An empty or missing pay password sends the user through setup first; otherwise the
			// entered password goes straight to balance payment.
			String password = UserManager.getUserInfo().getAccount()
					.getPayPassword();
			if (null == password || password.isEmpty()) {
				updatePeyPassword();
			} else {
				PasswordDialog.getInstance(this, "请输入支付密码",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								// PasswordDialog hands its EditText to the listener as the clicked
								// view, hence the cast.
								EditText et_password = (EditText) v;
								payway_for_balance(et_password.getText()
										.toString());
							}
						}).show();
			}

			break;
		case R.id.id_tv_payway_for_weChart:
			payway_for_WeiXin();
			break;
		case R.id.id_tv_coupons:
		case R.id.layout_rl_coupons:
			Intent intent = new Intent(this, AC_Coupons.class);
			this.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a new pay password twice; the first entry is kept in the outer listener's field so
	 * the confirm dialog can compare it, and only a match moves on to the SMS captcha step.
	 */
	private void updatePeyPassword() {
		final Activity mc = this;
		PasswordDialog.getInstance(this, "请设置新的支付密码",
				new OnClickListener() {
					private String password_1;

					@Override
					public void onClick(View v) {
						EditText et_password = (EditText) v;
						password_1 = et_password.getText().toString();
						PasswordDialog.getInstance(mc, "请确认新的支付密码",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										EditText et_password = (EditText) v;
										String password_2 = et_password
												.getText().toString();
										if (password_1.equals(password_2)) {
											inputcatpcha(password_2);
										} else {
											ToastUtils.showMessage(mc, "两次输入密码不一致");
										}
									}
								}).show();

					}
				}).show();
	}

	/**
	 * Sends the MD5 of the new password with the SMS captcha; on state 0 the locally cached pay
	 * password is set to a non-empty marker so the next balance click opens the password prompt
	 * instead of setup again.
	 */
	private void userSetPayPassword(final String password_2, final String captcha) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("captcha", captcha);
		map.put("payPassword", MD5Util.MD5(password_2));
		map.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams params = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.payservice.example:6161/Arrive/accountController/userSetPayPassword", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.showMessage(mContext, (msg + "失败"));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String json = responseInfo.result;
							JSONObject obj = new JSONObject(json);
							int state = obj.getInt("state");
							// Any state other than 0, or an unparsable reply, falls through to the
							// failure toast below.
							if (state == 0) {
								ToastUtils.showMessage(mContext, "修改成功");
								UserManager.getUserInfo().getAccount()
										.setPayPassword("have_pay");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ToastUtils.showMessage(mContext, "修改失败");
					}

					@Override
					public void onFinish() {
					}
				});
	}

	@Override
	public void homeOnClick(View v) {
		this.finish();
	}

	/**
	 * 认证短信输入框
	 */
	private Button btn_send_catpcha;
	private EditText et_catpcha;
	private MyCountdown mc;

	/**
	 * 输入验证码框
	 * 
	 * @param password
	 */
	private void inputcatpcha(final String password) {
		View view = getLayoutInflater().inflate(R.layout.dialog_captcha, null);
		btn_send_catpcha = (Button) view.findViewById(R.id.ButtonCaptchaSend);
		et_catpcha = (EditText) view.findViewById(R.id.editTextCaptcha);

		// The previous timer is cancelled first so it cannot overwrite the new button's text or
		// re-enable it.
		if (mc != null) {
			mc.cancel();
		}
		mc = new MyCountdown(60000, 1000);
		btn_send_catpcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) { // 获取验证码
				// "86" is the mainland China country code, and the account name is passed to
				// SMSSDK as the phone number; the button stays disabled until the countdown
				// finishes.
				SMSSDK.getVerificationCode("86", UserManager.getUserInfo().getAccount().getAccount());
				
				btn_send_catpcha.setEnabled(false);
				mc.start();

			}
		});
		// The cancel action is the neutral button and confirm is the negative one; making the
		// shown dialog non-cancelable keeps back presses and outside taps from dismissing it.
		new AlertDialog.Builder(mContext).setView(view)
				.setNeutralButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {// 提交验证码
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userSetPayPassword(password, et_catpcha.getText()
								.toString());
					}
				}).show().setCancelable(false);

	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so its callbacks do not touch the dialog button after the
		// activity is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 验证码获取时间倒数计时类
	 */
	class MyCountdown extends CountDownTimer {

		/**
		 * Built with 60000 ms total and 1000 ms steps, so the send button is locked for one
		 * minute.
		 */
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (btn_send_catpcha != null) {
				btn_send_catpcha.setText("重新发送");
				btn_send_catpcha.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			if (btn_send_catpcha != null) {
				// Integer division truncates, so 59999 ms left shows as "倒计时：59s".
				btn_send_catpcha.setText("倒计时：" + millisUntilFinished / 1000
						+ "s");
			}
		}

	}

	// 短信验证回调
	EventHandler eh = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			if (result == SMSSDK.RESULT_COMPLETE) { // 回调完成
			} else { // 如果操作失败
				((Throwable) data).printStackTrace();

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the coupon picker; with any other result code, including a cancelled
		// picker, the coupon is cleared and the plain coupon link shown again.
		if (requestCode == 1)
			if (resultCode == 5) {// 表示 用户选择了优惠券
				userCoupon = (UserCoupon) data
						.getSerializableExtra("coupons");
				coupons = userCoupon.getCoupon();
				Log.e(AC_Payment_Mode.class.getSimpleName(), "");
				tv_coupons.setVisibility(View.GONE);
				rl_coupons.setVisibility(View.VISIBLE);

				TextView tv_values = (TextView) rl_coupons
						.findViewById(R.id.id_tv_values);
				tv_values.setText("￥" + coupons.getMoney());
				// The cast truncates before the colour bands are tested: 10.9 becomes 10 and gets
				// app_color, 30.0 gets grass_green, 50.5 becomes 50 and is still grass_green, 51
				// gets orange.
				int money = (int) coupons.getMoney();
				if (money <= 10) {
					tv_values.setBackgroundColor(getResources().getColor(
							R.color.app_color));
				} else if (money <= 50) {
					tv_values.setBackgroundColor(getResources().getColor(
							R.color.grass_green));
				} else {
					tv_values.setBackgroundColor(getResources().getColor(
							R.color.orange));
				}

				TextView date = (TextView) rl_coupons
						.findViewById(R.id.id_tv_date);

				date.setText("有效期 " + format.format(coupons.getStartDate())
						+ "-" + format.format(coupons.getOverdueDate()));
			} else {// 表示不使用优惠券 没有显示
				coupons = null;
				userCoupon = null;
				tv_coupons.setVisibility(View.VISIBLE);
				rl_coupons.setVisibility(View.GONE);
			}
	}

	/**
	 * 余额支付方式
	 * 
	 * @param pw_enter
	 */
	private void payway_for_balance(final String pw_enter) {
		// A TreeMap keeps the parameter keys in sorted order when they are handed to HttpUtil;
		// only the MD5 of the entered password is sent.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("payPassword", MD5Util.MD5(pw_enter));

		if ((null != userCoupon)) {
			map.put("userCouponId", userCoupon.getId());
			// A coupon worth as much as the delivery fee or more stops the payment: with a fee of
			// 10, a coupon of 10 is refused and one of 8 goes through.
			if (userCoupon.getCoupon().getMoney() >= order.getHomeDeliveryFee()) {
				ToastUtils.showMessage(mContext, "优惠券价值不能大于或等于运费");
				return;
			}
		}

		map.put("accessToken", UserManager.getUserInfo().getToken());
		map.put("orderId", order.getId());
		map.put("payWay", PayWay.PAY_ONLINE_WITH_BALANCE.toString());

		RequestParams params = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.payservice.example:6161/Arrive/payController/payWithBalance", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;

						try {
							JSONObject obj = new JSONObject(json);
							int state = obj.getInt("state");
							Log.i("info", "state=" + state);
							// Both success branches finish this screen; the second also returns
							// the updated order to the caller with isSuccess 0.
							if (state == 0) {
								if (order.getPayType() == PayType.IT_PAY
										|| (order.getPayType() == PayType.ME_PAY && order
												.getPayWay() == PayWay.PAY_OFFLINE_CASH)) {
									ToastUtils.showMessage(AC_Payment_Mode.this,
											"支付成功");
									UIHelper.showOrderOk(mContext,
											order.getId(),
											order.getReceiverContactTel(),
											imageUrlPath1, imageUrlPath2, 10);
								}else{
									AC_Payment_Mode.this.sendBroadcast(new Intent("Ac_MyOrder_REFRESH"));
									order.setStatus(OrderStatus.ORDER_PAIED);
									setResult(RESULT_OK, new Intent().putExtra("isSuccess", 0).putExtra("order", order));
									ToastUtils.showMessage(AC_Payment_Mode.this,
											"支付成功");
									UIHelper.showMyOrder(AC_Payment_Mode.this, 0);
								}
								finish();
							} else if (state == 548) {// 用户还未设置支付密码
								updatePeyPassword();
							} else {
								// Other states are turned into a message through Constant.get.
								String alertMsg = Constant.get(state);
								ToastUtils.showMessage(AC_Payment_Mode.this,
										alertMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.showMessage(AC_Payment_Mode.this, "支付失败");
					}
				});
	}

	/**
	 * 微信支付方式
	 */
	private void payway_for_WeiXin() {
		// Sends the same fields as the balance request, minus the password; on state 0 the reply's
		// response_data_key string is passed to WXPay, and any other state or parse error shows
		// the failure toast.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());

		if ((null != userCoupon)) {
			map.put("userCouponId", userCoupon.getId());
			if (userCoupon.getCoupon().getMoney() >= order.getHomeDeliveryFee()) {
				ToastUtils.showMessage(mContext, "优惠券价值不能大于或等于运费");
				return;
			}
		}

		map.put("accessToken", UserManager.getUserInfo().getToken());
		map.put("orderId", order.getId());
		map.put("payWay", PayWay.PAY_ONLINE_WITH_WECHART.toString());

		RequestParams params = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.payservice.example:6161/Arrive/payController/payWeChat", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject mJson;
						String json = responseInfo.result;
						try {
							mJson = new JSONObject(json);
							int state = mJson.getInt("state");
							if (state == 0) {
								WXPay wxPay = new WXPay(AC_Payment_Mode.this);
								String pid = mJson
										.getString("response_data_key");
								wxPay.pay(pid);
							} else {
								ToastUtils.showMessage(AC_Payment_Mode.this,
										"支付失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						}
					}

					@Override
					public void onFinish() {
						Log.i("info", "结束");
						// This toast appears in addition to the success or failure handling above.
						ToastUtils.showMessage(AC_Payment_Mode.this, "结束");
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.showMessage(AC_Payment_Mode.this, "支付失败");
					}
				});
	}

	/**
	 * 支付宝支付方式
	 */
	private void payway_for_alipay() {
		// On state 0 the reply's response_data_key is parsed as an Order for the Alipay request;
		// results come back through handler.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());

		if ((null != userCoupon)) {
			map.put("userCouponId", userCoupon.getId());
			if (userCoupon.getCoupon().getMoney() >= order.getHomeDeliveryFee()) {
				ToastUtils.showMessage(mContext, "优惠券价值不能大于或等于运费");
				return;
			}
		}

		map.put("accessToken", UserManager.getUserInfo().getToken());
		map.put("orderId", order.getId());
		map.put("payWay", PayWay.PAY_ONLINE_WITH_ALIPAY.toString());

		RequestParams params = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.payservice.example:6161/Arrive/payController/payWithAli", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject mJson;
						String json = responseInfo.result;
						try {
							mJson = new JSONObject(json);
							int state = mJson.getInt("state");
							if (state == 0) {
								Pay pay = new Pay(AC_Payment_Mode.this, handler);
								// This local order comes from the server reply and hides the field
								// inside this block, so the amount fallback below reads the
								// server's delivery fee, not the original order's.
								Order order = new Gson().fromJson(
										mJson.getString("response_data_key"), Order.class);
								
								// needAliPayMoney overrides the amount when present; otherwise the
								// fee is converted by string concatenation, so 12.0 becomes
								// "12.0".
								if (mJson.has("needAliPayMoney")) {
									String needAliPayMoney = mJson.getString("needAliPayMoney");
									pay.pay(order, needAliPayMoney);
								}else{
									pay.pay(order, ""+order.getHomeDeliveryFee());
								}
							} else {
								ToastUtils.showMessage(AC_Payment_Mode.this,
										"支付失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils
									.showMessage(AC_Payment_Mode.this, "支付失败");
						}
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.showMessage(AC_Payment_Mode.this, "支付失败");
					}
				});
	}

	/**
	 * 现金支付方式
	 */
	private void payway_for_cash() {
		// Cash payment sends no coupon id; a chosen coupon only triggers a toast before the
		// request is sent.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		if (coupons != null) {
			ToastUtils.showMessage(this, "现金支付不可以使用优惠券");
		}
		map.put("accessToken", UserManager.getUserInfo().getToken());
		map.put("orderId", order.getId());
		map.put("payWay", PayWay.PAY_OFFLINE_CASH.toString());

		RequestParams params = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.payservice.example:6161/Arrive/payController/payWithOffline", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String alert) {
						ToastUtils.showMessage(AC_Payment_Mode.this, "支付失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(json);
							int state = obj.getInt("state");

							// On success the order is marked paid and returned with isSuccess 0;
							// any other state or an exception falls through to the failure toast.
							if (state == 0) {
								AC_Payment_Mode.this.sendBroadcast(new Intent("Ac_MyOrder_REFRESH"));
								ToastUtils
										.showMessage(AC_Payment_Mode.this, "支付成功");
								Intent intent = new Intent();
								intent.putExtra("isSuccess", 0);
								order.setStatus(OrderStatus.ORDER_PAIED);
								intent.putExtra("order", order);
								setResult(RESULT_OK,intent);
								UIHelper.showMyOrder(AC_Payment_Mode.this, 0);
								finish();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtils.showMessage(AC_Payment_Mode.this, "支付失败");
					}

					@Override
					public void onFinish() {
					}
				});
	}

	// 支付宝
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unused")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// For what 1, msg.obj is the Alipay result string that PayResult splits into
				// status, result and memo.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(AC_Payment_Mode.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// Uses the order field, not the one parsed from the server reply, to choose
					// between the order-ok screen and the order list.
					if (order.getPayType() == PayType.IT_PAY
							|| (order.getPayType() == PayType.ME_PAY && order
									.getPayWay() == PayWay.PAY_OFFLINE_CASH)) {
						ToastUtils
								.showMessage(AC_Payment_Mode.this, "支付成功");
						UIHelper.showOrderOk(mContext, order.getId(),
								order.getReceiverContactTel(), imageUrlPath1,
								imageUrlPath2, 10);
						finish();
					}else{
						AC_Payment_Mode.this.sendBroadcast(new Intent("Ac_MyOrder_REFRESH"));
						Intent intent = new Intent();
						intent.putExtra("isSuccess", 0);
						order.setStatus(OrderStatus.ORDER_PAIED);
						intent.putExtra("order", order);
						setResult(RESULT_OK, intent);
						UIHelper.showMyOrder(AC_Payment_Mode.this, 0);
						finish();
					}
					
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(AC_Payment_Mode.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(AC_Payment_Mode.this,
								"支付失败" + payResult.getMemo(), Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			// For what 2, msg.obj is shown as is inside the toast text.
			case 2: {
				Toast.makeText(AC_Payment_Mode.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();

				break;
			}
			default:
				break;
			}
			return false;
		}

	});
	
	/**
	 * Handles the "1" action with the same two success outcomes as the other payment paths; other
	 * actions are ignored.
	 */
	private class InnerBrocast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The pay-type test matches the one used after balance and Alipay success, so all
			// three paths pick the same screen.
			if ("1".equals(action)&& (order.getPayType() == PayType.IT_PAY || (order
							.getPayType() == PayType.ME_PAY && order.getPayWay() == PayWay.PAY_OFFLINE_CASH))) {
				ToastUtils.showMessage(AC_Payment_Mode.this, "支付成功");
				UIHelper.showOrderOk(mContext, order.getId(),
					order.getReceiverContactTel(), imageUrlPath1,
					imageUrlPath2, 10);
			} else if ("1".equals(action)) {
				AC_Payment_Mode.this.sendBroadcast(new Intent("Ac_MyOrder_REFRESH"));
				ToastUtils.showMessage(AC_Payment_Mode.this, "支付成功");
				order.setStatus(OrderStatus.ORDER_PAIED);
				AC_Payment_Mode.this.setResult(RESULT_OK, new Intent().putExtra("isSuccess", 0).putExtra("order", order));
				UIHelper.showMyOrder(AC_Payment_Mode.this, 0);
				finish();
			}
			
		}
		
	}
	
}
