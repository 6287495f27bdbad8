/*
 * The session user that UserManager stores as JSON. It has a token, an avatar and the nested
 * Account. id has no setter.
 */
package com.syterio.cityexpress.bean;

/**
 * 登录用户，token 由登录返回的 access_token 设置
 */
public class User {
    private String id;
    private String token;
    private String headImg;
    /**
     * A null account means not logged in (see UserManager.isLogin).
     */
    private Account account;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
