/*
 * Withdrawal request that the app fills through setters and does not read back.
 */
package com.syterio.cityexpress.bean;

/**
 * 提现申请
 */
public class Withdraw {
    private String bankAccount;
    private double money;
    private Account account;

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
