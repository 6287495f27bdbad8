/*
 * Display model for a withdrawal card. Each field has a getter and setter and there is no other
 * logic. bankImg is an int, unlike the String image fields elsewhere. bankType holds the
 * preformatted tail number and holder text, so the view shows it as it is.
 */
package com.syterio.cityexpress.bean;

import java.io.Serializable;

/**
 * 提现银行卡的显示数据，由 UserAccount 生成
 */
public class Bank implements Serializable {
    /**
     * An int image reference, not a URL.
     */
    private int bankImg;
    private String bankName;
    private String bankOfDeposit;
    private String name;
    private String number;
    /**
     * 尾号及持卡人
     */
    private String bankType;

    public int getBankImg() {
        return bankImg;
    }

    public void setBankImg(int bankImg) {
        this.bankImg = bankImg;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankOfDeposit() {
        return bankOfDeposit;
    }

    public void setBankOfDeposit(String bankOfDeposit) {
        this.bankOfDeposit = bankOfDeposit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }
}
