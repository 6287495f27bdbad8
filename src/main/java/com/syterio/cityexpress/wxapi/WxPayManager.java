/*
 * Wraps the application's payment API object in a lazily created shared instance. It exposes
 * api.a() and api.b() as two boolean checks, and it turns a WXPaymentInfoModel into a request
 * object that it sends through the API. The API object is fetched only once, in the constructor,
 * so each instance keeps whatever getWxApi returned at that moment.
 */
package com.syterio.cityexpress.wxapi;

import android.text.TextUtils;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.model.bean.WXPaymentInfoModel;

public class WxPayManager {
    public static final String TAG = WxPayManager.class.getSimpleName();
    private static WxPayManager instance;
    private com.tencent.b.a.f.a_2 api;


    public static WxPayManager getInstance() {
        // The instance is created on the first call and reused after that, but the constructor is
        // public, so callers can also build separate instances.
        if (instance == null) {
            instance = new WxPayManager();
        }
        return instance;
    }

    public WxPayManager() {
        AppApplication application = AppApplication.getInstance();
        this.api = application.getWxApi();
    }

    /**
     * 微信是否安装
     *
     * @return true 安装
     * false 未安装
     */
    public boolean isWxAppInstalled() {
        return api.a();
    }

    /**
     * 微信是否支持支付
     *
     * @return true 支持
     * false 不支持
     */
    public boolean isPaySupported() {
        return api.b();
    }

    /**
     * 发起下单请求
     */
    public boolean sendPayRequest(WXPaymentInfoModel paymentInfo) {

        // Returns false when paymentInfo is null, when api is null or when the request's b() check
        // fails, and otherwise returns the result of api.a(req).
        boolean sendSuccess = false;
        if (paymentInfo == null) {
            LogUtil.debug(TAG, "");
            return sendSuccess;
        } else {
            com.tencent.b.a.e.a_2 req = new com.tencent.b.a.e.a_2();
            req.c_3 = paymentInfo.appid;
            req.d = paymentInfo.partnerid;
            req.e = paymentInfo.prepayid;
            // A null or empty packageValue is sent as an empty string, so this field is never
            // null.
            if (!TextUtils.isEmpty(paymentInfo.packageValue)) {
                req.h = paymentInfo.packageValue;
            } else {
                req.h = "";
            }

            req.f = paymentInfo.noncestr;
            req.g = String.valueOf(paymentInfo.timestamp);
            req.i = paymentInfo.sign;

            LogUtil.debug(TAG, "" + req.c_3);
            LogUtil.debug(TAG, "" + req.d);
            LogUtil.debug(TAG, "" + req.e);
            LogUtil.debug(TAG, "" + req.f);
            LogUtil.debug(TAG, "" + req.g);
            LogUtil.debug(TAG, "" + req.h);
            LogUtil.debug(TAG, "" + req.i);

            // api is checked only after the request has been built and logged, so its fields are
            // logged even when nothing can be sent.
            if (api == null) {
                return sendSuccess;
            }

            boolean isPayValid = req.b();
            if (isPayValid) {
                LogUtil.debug(TAG, "");
                sendSuccess = api.a(req);
            } else {
                LogUtil.debug(TAG, "");
            }

            return sendSuccess;
        }
    }
}
