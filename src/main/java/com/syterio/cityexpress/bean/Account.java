/*
 * Server-side account record, filled from JSON by Gson as part of User. Its id is the push alias
 * in UserManager.bindAlias and the accountId parameter in Driver.get. roleType and verifyStatus
 * hold the role and the review state. It is Serializable, so an Account can travel in an Intent or
 * Bundle, alone or inside Address, Driver and Invoice.
 */
package com.syterio.cityexpress.bean;

import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.enums.VerifyStatus;

import java.io.Serializable;

public class Account implements Serializable {
    /**
     * Has only a getter, so it is set only through deserialization.
     */
    private String id;
    /**
     * 登录账号（手机号）
     */
    private String account;
    private String nickname;
    private String trueName;
    private String idCode;
    private String payPassword;
    /**
     * 余额
     */
    private String balance;
    /**
     * Uses the enum's own indices (USER 0, PERSONAL 1), not its ordinals.
     */
    private RoleType roleType;
    private VerifyStatus verifyStatus;

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCode() {
        return idCode;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public RoleType getRoleType() {
        return roleType;
    }

    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    public VerifyStatus getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(VerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
