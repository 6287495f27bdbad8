/*
 * Shows a short or long toast from any Context; Toast needs a thread with a Looper, normally the
 * main thread.
 */
package com.syterio.cityexpress.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessageLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
