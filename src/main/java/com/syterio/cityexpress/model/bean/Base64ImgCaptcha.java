/*
 * Holds a captcha image as Base64 text together with the key that identifies it.
 */
package com.syterio.cityexpress.model.bean;

/**
 * 返回类
 */
public class Base64ImgCaptcha {
    public String base64Captcha; //验证码的base64编码
    public String captchaKey; //验证码的Key
}
