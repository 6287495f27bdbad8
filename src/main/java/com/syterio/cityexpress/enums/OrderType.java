/*
 * Order filter type, with a single value.
 */
package com.syterio.cityexpress.enums;

public enum OrderType {
	ALL
}
