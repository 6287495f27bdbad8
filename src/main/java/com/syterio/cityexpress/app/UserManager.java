/*
 * Holds the logged-in User in memory and keeps it in SharedPreferences as Gson JSON under one key.
 * getUserInfo loads it lazily and never returns null. isLogin and bindAlias are built on it. The
 * courier Driver is kept only in memory: Driver.get fills it, and cleanInfo clears it together
 * with the user.
 */
package com.syterio.cityexpress.app;

import android.content.Context;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.utils.SharedPreferencesUtils;

/**
 * 当前登录用户，保存在 SharedPreferences 中；未登录时返回一个没有 token 和账号的游客用户
 */
public class UserManager {
	private static final String KEY_USER = "USER_INFO";

	/**
	 * The cache is null until the first getUserInfo. After that it is replaced only by saveUser or
	 * cleanInfo.
	 */
	private static User user;

	private static Driver driver;

	public static boolean isLogin() {
		User userInfo = getUserInfo();
		// A blank User has neither token nor account, so it counts as logged out.
		return userInfo.getToken() != null && userInfo.getAccount() != null;
	}

	public static User getUserInfo() {
		if (user == null) {
			String json = SharedPreferencesUtils.getSharedPreferences(AppApplication.getInstance())
					.getString(KEY_USER, null);
			// Read from preferences only once. When nothing is stored, a blank User is used.
			user = json == null ? new User() : new Gson().fromJson(json, User.class);
		}
		return user;
	}

	public static void saveUser(Context context, User userInfo) {
		user = userInfo;
		// commit writes synchronously, so the user is on disk before this method returns.
		SharedPreferencesUtils.getSharedPreferences(context).edit()
				.putString(KEY_USER, new Gson().toJson(userInfo)).commit();
	}

	/**
	 * 退出登录，清除保存的用户
	 */
	public static void cleanInfo(Context context) {
		// The cache becomes a blank User, so isLogin is false immediately without reading
		// preferences again.
		user = new User();
		driver = null;
		SharedPreferencesUtils.getSharedPreferences(context).edit().remove(KEY_USER).commit();
	}

	/**
	 * 以账号 id 作为个推别名，推送服务器按别名推送
	 */
	public static void bindAlias() {
		// The login check guarantees getAccount() is not null before its id is read.
		if (isLogin()) {
			PushManager.getInstance().bindAlias(AppApplication.getInstance(),
					getUserInfo().getAccount().getId());
		}
	}

	public static Driver getDriver() {
		return driver;
	}

	public static void setDriver(Driver driverInfo) {
		driver = driverInfo;
	}
}
