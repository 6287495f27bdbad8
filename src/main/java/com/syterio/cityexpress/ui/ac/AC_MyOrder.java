/*
 * Hosts the order list as pages of a ViewPager, kept in step with a row of radio-button tabs
 * inside a HorizontalScrollView. Checking a tab moves the pager, and selecting a page checks its
 * tab and scrolls the tab strip. The starting tab comes from the "index" intent extra. A broadcast
 * receiver registered for the ACTION string calls the adapter's refresh while the activity exists.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.ViewPagerOrderAdapter;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.ToastUtils;

/**
 * @Description: 我的订单界面
 */
@ContentView(R.layout.ac_my_order)
public class AC_MyOrder extends BaseActivity
{
	/**
	 * Intent action other code can broadcast to make this screen refresh its order pages.
	 */
	public static final String ACTION = "Ac_MyOrder_REFRESH";
	@ViewInject(R.id.radioGroup)
	private RadioGroup rg_tab;
	@ViewInject(R.id.viewPagerOrder)
	private ViewPager viewPagerOrder;
	private ViewPagerOrderAdapter pagerOrderAdapter;
	private Activity mContext;

	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The adapter is only created in initView, which runs after registration. The null
			// check covers a broadcast arriving before then.
			if (pagerOrderAdapter != null)
			{
				pagerOrderAdapter.refresh();
				ToastUtils.showMessage(mContext, "刷新");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		ActionBarUtil.init(this, R.mipmap.arrow_back, "我的订单", false);

		// Registered here and unregistered in onDestroy, so the receiver is live for the whole
		// activity lifetime.
		this.registerReceiver(refreshBroadcastReceiver, new IntentFilter(ACTION));
		mContext = this;
		initView();

	}

	private void initView()
	{
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Assumes the tab ids are consecutive. If the first tab's id is 100 and tab 102 is
				// checked, the pager goes to page 2.
				viewPagerOrder.setCurrentItem(checkedId - rg_tab.getChildAt(0).getId());
			}
		});

		pagerOrderAdapter = new ViewPagerOrderAdapter(mContext);
		viewPagerOrder.setAdapter(pagerOrderAdapter);
		viewPagerOrder.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// 选中对应的标签
				RadioButton rb = (RadioButton) rg_tab.getChildAt(position);
				rb.setChecked(true);
				rb.setFocusable(true);
				// 上面的滚动条滚动
				HorizontalScrollView hsv = (HorizontalScrollView) rg_tab.getParent();
				// Scrolls by half a tab width per page. With 200-pixel tabs, page 3 scrolls to x =
				// 300.
				hsv.smoothScrollTo(rb.getWidth() / 2 * position, 0);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

		});
		// 初始化
		rg_tab.getChildAt(getIntent().getIntExtra("index", 0)).performClick();
	}

	@Override
	public void homeOnClick(View v)
	{
		super.homeOnClick(v);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(refreshBroadcastReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.menu_main, menu);
		ImageView iv_msg = ActionBarUtil.initMenuItem(menu, R.id.item1, this, R.mipmap.msg, false);
		// The menu item is inflated but hidden and disabled, so the action bar has no usable item
		// on this screen.
		iv_msg.setVisibility(View.INVISIBLE);
		iv_msg.setEnabled(false);
		return true;
	}
}
