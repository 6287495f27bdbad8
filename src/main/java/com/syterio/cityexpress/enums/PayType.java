package com.syterio.cityexpress.enums;

/**
 * ME_PAY 寄付，IT_PAY 到付
 */
public enum PayType {
	ME_PAY, IT_PAY
}
