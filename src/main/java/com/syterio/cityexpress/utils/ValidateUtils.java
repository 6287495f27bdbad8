/*
 * Validation helpers: mobile numbers go to PhoneUtils. Identity card numbers are checked by
 * format, by birth date and, for 18 digits, by the check character.
 */
package com.syterio.cityexpress.utils;

import com.syterio.cityexpress.util.PhoneUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ValidateUtils {

	public static boolean isMobile(String mobile) {
		return PhoneUtils.isMobileNumber(mobile);
	}

	/**
	 * 身份证号码校验：15 位或 18 位，出生日期有效，18 位时校验最后一位校验码
	 *
	 * @throws ParseException 出生日期无法解析
	 */
	public static boolean IDCardValidate(String idCard) throws ParseException {
		// Upper-casing lets a lowercase x pass as the check character; idCard must not be null.
		String code = idCard.toUpperCase(Locale.US);
		String birthday;
		if (code.matches("\\d{15}")) {
			birthday = "19" + code.substring(6, 12);
		} else if (code.matches("\\d{17}[0-9X]")) {
			birthday = code.substring(6, 14);
		} else {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects dates such as 19990230 with a ParseException instead of rolling
		// them over.
		format.setLenient(false);
		Date date = format.parse(birthday);
		if (date.after(new Date())) {
			return false;
		}
		if (code.length() == 15) {
			return true;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		String checkCodes = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (code.charAt(i) - '0') * weights[i];
		}
		// Each of the first 17 digits is multiplied by its weight. For example, a sum of 123 gives
		// 123 % 11 = 2, so the last character must be 'X'.
		return checkCodes.charAt(sum % 11) == code.charAt(17);
	}
}
