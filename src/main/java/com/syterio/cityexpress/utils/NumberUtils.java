/*
 * Delegates to PhoneUtils.isMobileNumber, so it applies the same eleven-digit pattern and returns
 * false for null.
 */
package com.syterio.cityexpress.utils;

import com.syterio.cityexpress.util.PhoneUtils;

public class NumberUtils {

	public static boolean isMobileNO(String mobiles) {
		return PhoneUtils.isMobileNumber(mobiles);
	}
}
