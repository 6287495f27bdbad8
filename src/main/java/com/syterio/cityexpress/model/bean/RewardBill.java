/*
 * One reward ledger entry; unlike CashDepositBill, its amount is a double rather than text.
 */
package com.syterio.cityexpress.model.bean;

public class RewardBill {
    public int userId;
    public int subject;
    public String subjectName;
    public String content;
    public double amount;
    public int tradeType;
    public String createTime;
}
