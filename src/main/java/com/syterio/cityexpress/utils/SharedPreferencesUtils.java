/*
 * Every caller gets the same private preferences file, so keys written anywhere in the app share
 * one namespace.
 */
package com.syterio.cityexpress.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private static final String NAME = "cityexpress_sender";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
