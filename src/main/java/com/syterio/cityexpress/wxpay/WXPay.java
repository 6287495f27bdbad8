package com.syterio.cityexpress.wxpay;

import android.app.Activity;

import com.google.gson.Gson;
import com.syterio.cityexpress.model.bean.WXPaymentInfoModel;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.wxapi.WxPayManager;

/**
 * 微信支付：json 为服务器返回的支付参数（appid、partnerid、prepayid、package、noncestr、timestamp、sign）
 */
public class WXPay {
	private Activity activity;

	public WXPay(Activity activity) {
		this.activity = activity;
	}

	public void pay(String json) {
		WxPayManager payManager = WxPayManager.getInstance();
		if (!payManager.isWxAppInstalled()) {
			ToastUtils.showMessage(activity, "请先安装微信");
			return;
		}
		if (!payManager.sendPayRequest(new Gson().fromJson(json, WXPaymentInfoModel.class))) {
			ToastUtils.showMessage(activity, "微信支付失败");
		}
	}
}
