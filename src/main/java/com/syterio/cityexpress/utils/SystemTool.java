/*
 * Formats money amounts with BigDecimal and checks whether the process named after a package is in
 * the foreground.
 */
package com.syterio.cityexpress.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

public class SystemTool {

	/**
	 * 金额保留 decimals 位小数，四舍五入；没有金额时为 0
	 */
	public static String formatMoney(String money, int decimals) {
		if (StringUtils.isEmpty(money)) {
			money = "0";
		}
		// Rounding is half-up: "12.345" with 2 gives "12.35", and an empty amount gives "0.00";
		// text that is not a number makes BigDecimal throw NumberFormatException.
		return new BigDecimal(money).setScale(decimals, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * 程序是否在前台运行
	 */
	public static boolean isAppInForeground(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(packageName)) {
					// The first process whose name equals the package decides; no match or a null
					// list gives false.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
