/*
 * Gives the app one place to close activities while AppApplication keeps the record of which
 * activities are open. The push and pop methods are empty, so calling them has no effect. The two
 * finishing methods pass straight through to AppApplication, so what gets closed depends entirely
 * on its record.
 */
package com.syterio.cityexpress.app;

import android.app.Activity;

import com.syterio.cityexpress.AppApplication;

import java.util.Collections;

/**
 * 应用程序Activity管理类：Activity 由 AppApplication 的生命周期回调记录，这里只负责按它的记录结束 Activity
 */
public class AppManager {
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * Creates the single instance on the first call, and every later call returns that same
	 * object.
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity：AppApplication 在 onActivityCreated 中已经记录
	 */
	public void pushActivity(Activity activity) {
	}

	/**
	 * 移除Activity：AppApplication 在 onActivityDestroyed 中已经移除
	 */
	public void popActivity(Activity activity) {
	}

	/**
	 * 结束除 cls 以外的所有Activity
	 */
	public void popAllActivityExceptOne(Class<? extends Activity> cls) {
		// The one class to keep is wrapped in a list because AppApplication takes a list of
		// classes to keep.
		AppApplication.getInstance().finishActivitiesExcept(
				Collections.<Class<? extends Activity>>singletonList(cls));
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit() {
		AppApplication.getInstance().finishAllActivities();
	}
}
