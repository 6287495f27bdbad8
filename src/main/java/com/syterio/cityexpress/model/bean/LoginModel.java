/*
 * Holds the passport id, access token and user id that login returns.
 */
package com.syterio.cityexpress.model.bean;

/**
 * 登录model
 */
public class LoginModel {
    public int passportId;
    public String accessToken;
    public int userId;//登录后接口需要传的userId
}
