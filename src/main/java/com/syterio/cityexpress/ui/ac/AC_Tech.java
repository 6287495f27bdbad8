/*
 * Tutorial pager: it builds an ImageView for each of seven drawables and shows them through
 * MyAdapter, which reuses those view instances when it adds and removes pages. Tapping the last
 * page finishes the screen and opens the courier application screen, unless the logged-in
 * account's role is PERSONAL. The action-bar home button also closes the screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.enums.VerifyStatus;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;

import java.util.ArrayList;
import java.util.List;

public class AC_Tech extends BaseActivity implements ActionBarUtil.OnActionBarClickListener {

	private List<View> views = new ArrayList<View>();
	private Context mContext;
	private ViewPager viewPager;
	private List<Integer> list = new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tech);
		mContext = AC_Tech.this;
		ActionBarUtil.init(this, R.mipmap.arrow_back, "在线教程", false)
				.getCustomView().findViewById(R.id.actionbar_title);
		viewPager = (ViewPager) findViewById(R.id.id_vf_content);
		views = new ArrayList<View>();
		// The page order follows this array, and its length sets getCount.
		int[] imgs = new int[] { R.mipmap.tech_1, R.mipmap.tech_2,
				R.mipmap.tech_3, R.mipmap.tech_4, R.mipmap.tech_5,
				R.mipmap.tech_6, R.mipmap.tech_7,
				};
		for (int i = 0; i < imgs.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setImageResource(imgs[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(imageView);
		}
		viewPager.setAdapter(new MyAdapter());
	};

	class MyAdapter extends PagerAdapter {

		/**
		 * The adapter returns the prebuilt views themselves, so isViewFromObject can use identity
		 * comparison and destroyItem removes that same instance.
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			// Only the final page (index 6 of 7) gets a click listener, which is attached each
			// time that page is instantiated.
			if (views.size() - 1 == position) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finish() runs first, so the screen closes whichever branch follows.
						finish();
						int value = 0;
						try {
							RoleType roleType = UserManager.getUserInfo().getAccount().getRoleType();
							VerifyStatus status = UserManager.getUserInfo().getAccount().getVerifyStatus();
							int roleType_index = roleType.getIndex();
							int status_index = status.getIndex();
							value = roleType_index + status_index;
							// PERSONAL accounts stop here. Any other role, or an exception such as
							// no logged-in user, reaches showApplyCourier.
							if (roleType == RoleType.PERSONAL) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						UIHelper.showApplyCourier(mContext);
					}
				});
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		ActionBarUtil.initMenuItem(menu, R.id.item1, this, "\t\t\t\t", false);
		return true;
	}

	@Override
	public void homeOnClick(View v) {
		finish();
	}

	@Override
	public void ItemOnClick(View v) {

	}

}
