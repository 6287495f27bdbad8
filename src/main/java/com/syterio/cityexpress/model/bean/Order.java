/*
 * Public-field record of one order: sender and receiver contacts, coordinates held as strings,
 * price parts and times as text. The private distance behind getDistance and setDistance is
 * separate from the public distance field, so setting one leaves the other unchanged.
 */
package com.syterio.cityexpress.model.bean;

import java.math.BigDecimal;
import java.util.List;

public class Order {
    public int orderId;
    public int userId;
    public int status;
    public String statusName;
    public int expressOrderType;
    public String orderTypeName;
    public String senderName;
    public String senderMobile;
    public String senderAddress;
    public String senderLatitude;
    public String senderLongitude;
    public String receiverName;
    public String receiverMobile;
    public String receiverAddress;
    public String receiverLatitude;
    public String receiverLongitude;
    public double weight;
    public String itemTypeName;
    public double goodsValue;
    public double orderIncrease;  // 订单加价
    public double weatherAddPrice;  // 天气加价
    public double nightAddPrice;  // 夜间加价
    public double orderCommission;//订单佣金
    public double guaranteedPrice;
    public double increaseCommission;
    public double projectedRevenue;
    public double distance;// 距离
    private double i2sDistance; // getDistance()/setDistance() 使用的距离，与 distance 字段分开保存
    /**
     * Returns null unless the stored value is positive, so zero or a never-set value gives null.
     * new BigDecimal(double) keeps the exact binary value: setDistance(2.5) returns 2.5, but 0.1
     * comes back as a long decimal expansion.
     */
    public BigDecimal getDistance(){
        if(i2sDistance>0){
            return new BigDecimal(i2sDistance);
        }
        return null;
    }
    public void setDistance(double distance) {
        i2sDistance = distance;
    }
    public String remark;
    public String receiveRemark;
    public String pickUpTime;// 寄件时间
    public String distributionModeName;// 配送方式信息
    public String appointServiceTime; // 预约寄件时间
    public List<String>  receiveInvoiceImageList;
    public String createTime;

}
