/*
 * Holds the fields a WeChat payment request needs; Gson fills them from JSON keys that match the
 * field names.
 */
package com.syterio.cityexpress.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付需要的信息对象
 */

public class WXPaymentInfoModel {

    public String prepayid; // 预支付交易会话ID
    /**
     * package is a Java keyword, so this annotation maps the JSON key package onto packageValue.
     */
    @SerializedName("package")
    public String packageValue;
    public String noncestr; //随机串
    public String timestamp; //时间戳
    public String partnerid; //商家信息
    public String appid; //  APPID
    public String sign;  //对前面的数据签名
}
