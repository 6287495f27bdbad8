package com.syterio.cityexpress.ui.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.Manifest;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.ViewPagerAdapter;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Config;
import com.syterio.cityexpress.bean.LocationBean;
import com.syterio.cityexpress.bean.Message;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.receiver.MessageSystem;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.MineView;
import com.syterio.cityexpress.ui.ReleaseOrderView;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.widget.CarouselView;
import com.syterio.cityexpress.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_main)
public class AC_Main extends BaseActivity implements View.OnClickListener,
		BDLocationListener {
	@ViewInject(R.id.id_vp_content)
	private ViewPager vp_content;
	@ViewInject(R.id.id_tv_release)
	private TextView tv_release;
	@ViewInject(R.id.id_tv_mine)
	private TextView tv_mine;
	@ViewInject(R.id.id_tv_grab_order)
	private TextView tv_grab_order;
	private ViewPagerAdapter adapterViewPager;
	/**
	 * vp的view
	 */
	private List<View> views;
	/**
	 * 发单页面
	 */
	private ReleaseOrderView releaseOrderView;
	/**
	 * 我的页面
	 */
	private MineView mineView;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		TextDrawable textDrawable = new TextDrawable(this);
		textDrawable.setText("定位中").setTextColor(Color.WHITE);
		title = (TextView) ActionBarUtil
				.init(this, R.mipmap.actionbar_ditu, textDrawable, null, "寄件",
						-1, false).getCustomView()
				.findViewById(R.id.actionbar_title);

		IntentFilter intentFilter = new IntentFilter(
				"appNotification.Action");
		intentFilter.addAction("appNotification.Action_BRO");
		registerReceiver(messageReceiver, intentFilter, Manifest.permission.APP_BROADCAST, null);

		vp_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int i, float v, int i1) {

					}

					@Override
					public void onPageSelected(int i) {
						tv_mine.setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(R.mipmap.mine_normal), null, null);
						tv_release
								.setCompoundDrawablesWithIntrinsicBounds(null,
										getResources().getDrawable(
												R.mipmap.release_normal), null, null);
						tv_mine.setTextColor(Color.GRAY);
						tv_release.setTextColor(Color.GRAY);
						if (i == 0) {
							tv_release.setCompoundDrawablesWithIntrinsicBounds(
									null, getResources().getDrawable(
											R.mipmap.release), null, null);
							tv_release.setTextColor(getResources().getColor(
									R.color.app_color));
							title.setText("寄件");
                            CarouselView cs = new CarouselView(mContext);

                            cs.setIsAutoPlay(true);
						} else if (i == 1) {
							tv_mine.setCompoundDrawablesWithIntrinsicBounds(
									null, getResources().getDrawable(R.mipmap.mine),
									null, null);
							tv_mine.setTextColor(getResources().getColor(
									R.color.app_color));
                            CarouselView cs = new CarouselView(mContext);

                            cs.setIsAutoPlay(false);
							title.setText("我的");
						}
						mineView.loadData();
					}

					@Override
					public void onPageScrollStateChanged(int i) {

					}
				});
		tv_release.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
		tv_release.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
				.getDrawable(R.mipmap.release), null, null);
		tv_release.setTextColor(getResources().getColor(R.color.app_color));
		views = new ArrayList<View>();

		releaseOrderView = new ReleaseOrderView(this);

		views.add(releaseOrderView.getView());
		mineView = new MineView(this);
		views.add(mineView.getView());
		adapterViewPager = new ViewPagerAdapter(views);
		vp_content.setAdapter(adapterViewPager);

		tv_grab_order.setOnClickListener(this);

		initBDMap();

		if (UserManager.isLogin()
                &&UserManager.getUserInfo().getAccount().getRoleType() == RoleType.PERSONAL) {
			startActivityForResult(new Intent(this, AC_Grab_Order.class), 12);// 开始抢单
		}

        //个推初始化
        initPush();

		boolean jumpMessage = getIntent().getBooleanExtra("jumpMessage", false);
		if (jumpMessage) {
			startActivity(new Intent(this, Ac_Message_System.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean jumpMessage = intent.getBooleanExtra("jumpMessage", false);
		if (jumpMessage) {
			startActivity(new Intent(this, Ac_Message_System.class));
		}
	}


    private void initPush() {
        startService(new Intent(this, MessageSystem.class));
        if(Config.getPushConfig()){
            PushManager.getInstance().turnOnPush(this);
        }else{
            PushManager.getInstance().turnOnPush(this);
        }
    }




	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mineView.loadData();
		loadMessage();
	}

	private void initBDMap() {
		BDLocationManager.requestLocation();
		BDLocationManager.addBDLocationListener(this);
	}

	// 创建顶部菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		iv_msg = ActionBarUtil.initMenuItem(menu, R.id.item1, this,
				R.mipmap.msg, false);
		hot_point = ((View) iv_msg.getParent()).findViewById(R.id.imageViewHot);
		loadMessage();
		return true;
	}

	/**
	 * 我的和发单页面切换
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(tv_mine)) {
            CarouselView cs = new CarouselView(this);

            cs.setIsAutoPlay(false);

			vp_content.setCurrentItem(1);

		} else if (v.equals(tv_release)) {
            CarouselView cs = new CarouselView(this);

            cs.setIsAutoPlay(true);

			vp_content.setCurrentItem(0);

		} else if (v.equals(tv_grab_order)) {
			if (UserManager.isLogin()) {
				// 抢单
				Intent it = new Intent(this, AC_Grab_Order.class);
                CarouselView cs = new CarouselView(this);

                cs.setIsAutoPlay(false);
				startActivityForResult(it, 12);
			} else {
				startActivity(new Intent(this, AC_Login.class));
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
            CarouselView cs = new CarouselView(this);

            cs.setIsAutoPlay(false);

			vp_content.setCurrentItem(1);
			title.setText("我的");
		} else if (resultCode == 11) {
            CarouselView cs = new CarouselView(this);

            cs.setIsAutoPlay(true);

			vp_content.setCurrentItem(0);
		} else if (requestCode >= 100) {
			mineView.onActivityResult(requestCode, resultCode, data);
		} else {
			if (data != null) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String detail_address = data.getStringExtra("detail_address");
				String region = data.getStringExtra("region");
				LocationBean bean = new LocationBean();
				bean.setProvince(province);
				bean.setCity(city);
				bean.setRegion(region);
				bean.setAddress(detail_address);
				bean.setLat(BDLocationManager.getLatitude());
				bean.setLng(BDLocationManager.getLongitude());
				bean.setFullAdresss(province + " " + city + " " + region + " "
						+ detail_address);
				if (requestCode == 0) {
					releaseOrderView.setStartPointMessage(bean);

				} else if (requestCode == 1) {
					releaseOrderView.setEndPointMessage(bean);
				}

			}

		}

	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		String city = bdLocation.getCity();
		if (city == null) {
			city = "定位失败";
		}
		TextDrawable textDrawable = new TextDrawable(this);
		textDrawable.setText(city).setTextColor(Color.WHITE);
		textDrawable.setTextSize(15);
		title = (TextView) ActionBarUtil
				.init(this, R.mipmap.actionbar_ditu, textDrawable, null, "寄件",
						-1, false).getCustomView()
				.findViewById(R.id.actionbar_title);
		BDLocationManager.stop();

	}

	@Override
	public void homeOnClick(View v) {
		BDLocationManager.requestLocation();
		TextDrawable textDrawable = new TextDrawable(this);
		textDrawable.setText("定位中").setTextColor(Color.WHITE);
		title = (TextView) ActionBarUtil
				.init(this, R.mipmap.actionbar_ditu, textDrawable, null, "寄件",
						-1, false).getCustomView()
				.findViewById(R.id.actionbar_title);
	}

	@Override
	public void ItemOnClick(View v) {
		startActivity(new Intent(this, Ac_Message_System.class));
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("appNotification.Action")){
				Intent i = new Intent(mContext, Ac_Message_System.class );
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
                }else {
                    if (hot_point != null) {
                        hot_point.setVisibility(View.VISIBLE);
						}
						Ac_Message_System.update();
					}
			}
	};

	private View hot_point;
	private ImageView iv_msg;

	/**
	 * 加载数据库中是否存在未读消息，如果存在就设置hotpoint为可见
	 */
	private void loadMessage() {
		if (hot_point != null) {
			DbUtils dbUtils = DbUtils.create(AppApplication.getInstance(),
					"Message");
			try {

				Selector selector = Selector
						.from(Message.class)
						.where("account", "=",
								UserManager.isLogin() ? UserManager.getUserInfo().getAccount()
										.getAccount() : "").or("account", "=", "");
				List<Message> temps = dbUtils.findAll(selector);

				for (int i = 0; i < temps.size(); i++) {
					Message message = temps.get(i);
					if (!message.isRead()) {
						hot_point.setVisibility(View.VISIBLE);
						return;
					}
				}
				dbUtils.close();

			} catch (Exception e) {
                e.printStackTrace();
			}
			hot_point.setVisibility(View.INVISIBLE);
		}
	}
}
