/*
 * Order states. Code compares ordinal(), so reordering these constants changes the comparisons.
 */
package com.syterio.cityexpress.enums;

/**
 * 订单状态，按订单流程的先后声明：ordinal() 大于 WAIT_FOR_CHOICE 且小于 7（ORDER_OVERDUE）的状态表示快递已寄出
 */
public enum OrderStatus {
	ORDER_REQUESTED, WAIT_FOR_PAY, ORDER_PAIED, WAIT_FOR_CHOICE, ORDER_SINGIN, ORDER_ACCOMPLISHED, ORDER_BEEN_CANCELED, ORDER_OVERDUE
}
