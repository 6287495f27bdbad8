/*
 * Base screen that uses the activity's manifest label as its action bar title through
 * ActionBarUtil, adds itself to AppManager in onCreate and removes itself in onDestroy, and closes
 * when the action bar's home button is tapped. It also sets mContext and a Gson instance for use
 * by code that extends it.
 */
package com.syterio.cityexpress.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.gson.Gson;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.AppManager;
import com.syterio.cityexpress.utils.ActionBarUtil;

public class BaseActivity extends Activity implements ActionBarUtil.OnActionBarClickListener {
	protected Activity mContext;

	protected ActionBar mActionBar;

	protected Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String activityTitle = "";
		// If the label lookup throws, the stack trace is printed and the title stays the empty
		// string.
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 16384);
			activityTitle = (String) info.loadLabel(getPackageManager());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ActionBarUtil.init(this, R.mipmap.arrow_back, activityTitle, false);
		mContext = this;
		gson = new Gson();
		
		AppManager.getAppManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppManager.getAppManager().popActivity(this);
		
	}

	@Override
	public void homeOnClick(View view) {
		// Tapping home closes this screen, so onDestroy then removes it from AppManager.
		finish();
	}

	@Override
	public void ItemOnClick(View view) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		View item = ActionBarUtil.initMenuItem(menu, R.id.item1, this,
				"刷新", false);
		// The menu item is built through ActionBarUtil but left invisible, so it keeps its space
		// without showing.
		item.setVisibility(View.INVISIBLE);
		return true;
	}
}
