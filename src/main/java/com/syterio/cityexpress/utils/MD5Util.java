/*
 * Delegates to PasswordEncryptor, so the result is 32 lowercase hex characters, or null.
 */
package com.syterio.cityexpress.utils;

import com.syterio.cityexpress.util.PasswordEncryptor;

public class MD5Util {

	public static String MD5(String s) {
		return PasswordEncryptor.encrypt(s);
	}
}
