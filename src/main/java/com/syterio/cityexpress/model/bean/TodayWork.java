package com.syterio.cityexpress.model.bean;

/**
 * 今日工作model
 */
public class TodayWork {
    public int orderCount; // 订单
    public double balance; // 余额
}
