/*
 * Displays the layout named in @ContentView, which ViewUtils.inject applies in onCreate; the
 * activity has no logic of its own.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;

/**
 * 定价
 *
 */
@ContentView(R.layout.ac_price)
public class AC_Price extends BaseActivity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	
}
