/*
 * Available payment methods: online or offline cash.
 */
package com.syterio.cityexpress.enums;

public enum PayWay {
	PAY_ONLINE_WITH_ALIPAY, PAY_ONLINE_WITH_WECHART, PAY_ONLINE_WITH_BALANCE, PAY_OFFLINE_CASH
}
