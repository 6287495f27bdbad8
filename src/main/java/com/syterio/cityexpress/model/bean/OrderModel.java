/*
 * Compact order summary with sender location, receiver address, price parts and pickup time.
 * Unlike Order, it adds a long time field, and PushContent wraps one of these as its content.
 */
package com.syterio.cityexpress.model.bean;

public class OrderModel {
    public int orderId;  // 订单号
    public int status;  // 订单状态
    public String orderTypeName; // 订单类型
    public String senderName;  // 发送人
    public String senderAddress;  // 发件人地址
    public String senderLatitude;
    public String senderLongitude;
    public String receiverAddress; // 收件人地址
    public String itemTypeName;
    public double guaranteedPrice;  // 保价费
    public double increaseCommission;  // 增加佣金
    public double projectedRevenue;  // 预计收益
    public String pickUpTime; // 寄件时间

    public long time; // 时间

    public int expressOrderType;

}
