package com.syterio.cityexpress.enums;

/**
 * 订单的支付状态，客户端只保存不判断
 */
public enum PayStatus {
}
