/*
 * Delegates the blank check to AndroidUtils.isBlank, so both give the same answer for any input.
 */
package com.syterio.cityexpress.utils;

import com.syterio.cityexpress.util.AndroidUtils;

public class StringUtils {

	/**
	 * null、空字符串或只有空白时为 true
	 */
	public static boolean isEmpty(String input) {
		return AndroidUtils.isBlank(input);
	}
}
