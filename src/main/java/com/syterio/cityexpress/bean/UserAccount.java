/*
 * Withdrawal card data with getters and setters, stored as strings. The card number, as a string,
 * keeps any leading zeros. cardType has only a setter.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

/**
 * 用户绑定的提现账户（银行卡）
 */
public class UserAccount implements Serializable {
    private String bankName;
    private String cardNumber;
    private String bankOfDeposit;
    private String username;
    private String telephone;
    /**
     * 储蓄卡 / 信用卡
     */
    private String cardType;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBankOfDeposit() {
        return bankOfDeposit;
    }

    public void setBankOfDeposit(String bankOfDeposit) {
        this.bankOfDeposit = bankOfDeposit;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
