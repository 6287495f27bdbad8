/*
 * Pattern check only: "12345678901" passes, while a ten-digit string, a twelve-digit string or one
 * containing spaces fails.
 */
package com.syterio.cityexpress.util;

/**
 * 手机号码校验
 */
public class PhoneUtils {

    /**
     * 11位手机号：1开头，共11位数字。Null gives false.
     */
    public static boolean isMobileNumber(String mobile) {
        return mobile != null && mobile.matches("^1\\d{10}$");
    }
}
