/*
 * Public-field record of one order's full details. GoodsInfoModel's constructor copies its order
 * id, status, type name, pickup and appointment times, item name, value, weight and the three
 * price fields. The other fields, including contacts, coordinates and images, are not carried into
 * that copy. evaluationRecord uses the same Parcelable type that GoodsInformationFragment takes.
 */
package com.syterio.cityexpress.model.bean;

import java.util.List;

public class OrderDetailModel {

    public int orderId;
    public int userId;
    public int status;
    public String orderTypeName;
    public String senderName;
    public String senderMobile;
    public String senderAddress;
    public String senderLatitude;
    public String senderLongitude;
    public String receiverName;
    public String receiverMobile;
    public String remark;
    public String receiveRemark;
    public String receiverAddress;
    public String receiverLatitude;
    public String receiverLongitude;
    public double weight;
    public String itemTypeName;
    public double goodsValue;
    public double orderIncrease;  // 订单加价
    public double weatherAddPrice;  // 天气加价
    public double nightAddPrice;  // 夜间加价
    public double guaranteedPrice;  // 物品保价
    public double increaseCommission;  // 加价佣金
    public double projectedRevenue;  // 预计收益
    public double distance;  // 距离
    public List<String>  receiveInvoiceImageList;  // 收件人信息图片
    public String signImage; // 签名图片
    public String pickUpTime; // 揽件时间
    public String appointServiceTime; // 预约服务时间
    public String receivedImage; // 收件人签收图片
    public String createTime;

    public String distributionModeName; // 配送方式名

    /**
     * If a null value here is passed on to GoodsInformationFragment, that fragment hides its
     * evaluation block.
     */
    public EvaluationRecord evaluationRecord; // 评价记录

}
