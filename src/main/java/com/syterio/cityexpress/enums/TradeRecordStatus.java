/*
 * Trade record status, with one value.
 */
package com.syterio.cityexpress.enums;

public enum TradeRecordStatus {
	PROCESSED_FAILURE
}
