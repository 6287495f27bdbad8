/*
 * Pickup mode with an explicit index and a display name.
 */
package com.syterio.cityexpress.enums;

/**
 * 取件方式，getIndex 0 为立即取件，1 为预约取件
 */
public enum AppointmentType {
	/**
	 * getIndex values are set here, not taken from the ordinal.
	 */
	IMMEDIATELY(0, "立即取件"), APPOINTMENT(1, "预约取件");

	private int index;
	private String name;

	AppointmentType(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
