/*
 * Builds an Alipay order string from the partner and seller constants and the order fields, then
 * runs PayTask.pay on a new thread. The raw result string is sent to the caller's handler as
 * message what 1, for parsing with PayResult.
 */
package com.syterio.cityexpress.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.RechargeOrder;

/**
 * 支付宝支付，支付结果字符串以 what=1 发给 handler
 */
public class Pay {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	private Activity activity;
	private Handler handler;

	public Pay(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 支付订单运费
	 */
	public void pay(Order order, String amount) {
		pay(getOrderInfo(order.getId(), "同城快递运费", order.getGoodsName(), amount));
	}

	/**
	 * 余额充值
	 */
	public void pay(RechargeOrder order) {
		// The recharge amount is getMoney converted with String.valueOf.
		pay(getOrderInfo(order.getId(), "余额充值", "余额充值", String.valueOf(order.getMoney())));
	}

	private void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调用支付接口，获取支付结果
				String result = new PayTask(activity).pay(orderInfo, true);
				// Delivers the raw result to the handler's thread as obj, with what 1.
				handler.obtainMessage(1, result).sendToTarget();
			}
		}).start();
	}

	/**
	 * Each value is wrapped in double quotes and the pairs are joined with &, in the order shown.
	 */
	private String getOrderInfo(String tradeNo, String subject, String body, String price) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + tradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
