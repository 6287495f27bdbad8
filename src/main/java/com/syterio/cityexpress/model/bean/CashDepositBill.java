/*
 * Plain record of one cash deposit bill entry; its amount is held as a String rather than a
 * number.
 */
package com.syterio.cityexpress.model.bean;

public class CashDepositBill {
    public int referenceId;
    public String amountStr;
    public String subjectName;
    public int tradeType;
    public int userId;
    public String createTime;
}
