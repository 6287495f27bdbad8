/*
 * Review state with an explicit index and a name. Enum constants are single shared instances, so
 * setIndex and setName change the value for every user of that constant across the whole app.
 */
package com.syterio.cityexpress.enums;

/**
 * 审核状态：UN_VERIFY 审核中（index 0），PASS_VERIFY 通过（index 1），UN_PASS_VERIFY 未通过（index 2）
 */
public enum VerifyStatus {
	UN_VERIFY(0, "UN_VERIFY"), PASS_VERIFY(1, "PASS_VERIFY"), UN_PASS_VERIFY(2, "UN_PASS_VERIFY");

	private int index;
	private String name;

	VerifyStatus(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Mutates the shared constant itself, not a copy.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}
}
