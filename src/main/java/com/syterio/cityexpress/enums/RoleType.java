/*
 * User role with an explicit numeric index that is stored separately from the ordinal.
 */
package com.syterio.cityexpress.enums;

/**
 * USER 普通用户（index 0），PERSONAL 快递人（index 1）
 */
public enum RoleType {
	USER(0), PERSONAL(1);

	private int index;

	RoleType(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
