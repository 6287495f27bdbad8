/*
 * Shows a pull-to-refresh list of orders that no one has received yet, fetched for the current
 * account once BDLocationManager reports a location. Pulling down, the refresh menu item and the
 * refresh broadcast all reload the first page. Pulling up appends orders older than the last
 * order's booking date. Tapping a row's grab icon checks the order, then posts grabOrder; on
 * success it opens the pickup detail screen and finishes. The mine and release tabs set result 10
 * or 11 and finish. The location listener and the receiver are registered in onCreate and removed
 * in onDestroy.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.CommonAdapter;
import com.syterio.cityexpress.adapter.ViewHolder;
import com.syterio.cityexpress.adapter.ViewPagerAdapter;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.MineView;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.widget.CarouselView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

@ContentView(R.layout.ac_grab_order)
public class AC_Grab_Order extends BaseActivity implements View.OnClickListener,BDLocationListener{

	@ViewInject(R.id.id_tv_mine)
	private TextView tv_mine;
	@ViewInject(R.id.id_tv_release)
	private TextView tv_release;
	@ViewInject(R.id.id_tv_grab_order)
	private TextView tv_grab_order;
	
	private ViewPagerAdapter adapterViewPager;
	
	@ViewInject(R.id.id_vp_content)
	private ViewPager vp_content;
	
	private MineView mineView;
	private List<View> views;
	
	@ViewInject(R.id.id_lv_order)
	private PullToRefreshListView listView;
	private ListAdapter adapter;
	/**
	 * This is the adapter's backing list, passed in by ListAdapter's constructor. It must exist
	 * before the adapter is built, and every change to it is followed by notifyDataSetChanged.
	 */
	private List<Order> orderList;
	
	/**
	 * A tips view that is hidden once a page of orders arrives.
	 */
	@ViewInject(R.id.id_tips)
	private TextView view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtil.init(this, R.mipmap.arrow_back, "接单", -1, false);
		ViewUtils.inject(this);
		tv_mine.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.mine_normal), null, null);
		tv_release.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.release_normal), null, null);
		
		tv_mine.setTextColor(Color.GRAY);
		tv_release.setTextColor(Color.GRAY);
		// The grab tab is the current screen, so it gets the blue oval while the other two tabs
		// stay grey.
		tv_grab_order.setFocusable(true);
		Drawable bg = getResources().getDrawable(R.drawable.blue_oval);
		tv_grab_order.setBackgroundDrawable(bg);
		tv_release.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
		tv_grab_order.setOnClickListener(this);
		views = new ArrayList<View>();
	
		orderList = new ArrayList<Order>();
		listView.setAdapter(adapter = new ListAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list's header row takes position 0, so tapping position 1
				// opens orderList index 0.
				UIHelper.showOrderDetail(mContext, orderList.get(position-1));
			}
		});
		// BOTH enables pull-down (reload) and pull-up (append).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				fresh(null);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With nothing loaded, pull-up acts as a reload. Otherwise the last order's
				// bookDate is sent as a number string, for example 1500000000000 becomes
				// "1500000000000".
				if(orderList.size() <= 0)
					fresh(null);
					else{
						Order order = orderList.get(orderList.size() - 1);
						fresh(order.getBookDate() + "");
					}
			}
		});
		
		fresh(null);
		// onReceiveLocation is empty; fresh instead asks BDLocationManager.isLocationSuccess
		// directly.
		BDLocationManager.addBDLocationListener(this);
		
		// Any "Ac_MyOrder_REFRESH" broadcast reloads the first page; the receiver is unregistered
		// in onDestroy.
		registerReceiver(receiver, new IntentFilter("Ac_MyOrder_REFRESH"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		ActionBarUtil.initMenuItem(menu, R.id.item1, this, "刷新", false).setTextColor(Color.WHITE);
		return true;
	}
	
	@Override
	public void onClick(View view) {
		// Result 10 or 11 tells the calling screen which tab was picked before this one closes.
		// Tapping the grab tab itself does nothing.
		if(view.equals(tv_mine)){
			setResult(10);
			new CarouselView(this).setIsAutoPlay(false);
			finish();
		}else if(view.equals(tv_release)){
			setResult(11);
			new CarouselView(this).setIsAutoPlay(true);
			finish();
		}else if(view.equals(tv_grab_order)){
		}else{
			// Any other clicked view is a row's grab icon, whose tag convert set to that row's
			// Order.
			Order order = (Order)view.getTag();
			// A sender-paid order with no trade record is treated as unpaid and only triggers a
			// dialog. Orders whose booker id matches the current account are refused with a toast.
			if(order.getPayType() == PayType.ME_PAY && order.getTradeRecord() == null){
				new AlertDialog.Builder(this).setMessage("这是一个还没有付款的流浪单").setNeutralButton("确定", null).show();
			}else if(!order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())){
				grabOrder(order);
			}else{
				ToastUtils.showMessage(mContext, "不可以抢自己的订单");
			}
		}
	}
	
	
	/**
	 * Parameters are signed here through getRequestParamsSign, while fresh uses the unsigned
	 * getRequestParams.
	 */
	public void grabOrder(Order order){
		Map<String,String> map = new TreeMap<String,String>();
    	map.put("accountId", UserManager.getUserInfo().getAccount().getId());
    	map.put("accessToken", UserManager.getUserInfo().getToken());
    	map.put("orderId", order.getId());
    	
    	RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
       	HttpUtil.post("http://api.courier.example:6161/Arrive/orderController/grabOrder", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(AC_Grab_Order.this, "抢单失败" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Result<Order> result = Result.parsResult(responseInfo.result, Order.class);
				// State 0 means the grab succeeded. result.t is passed both whole and by id to the
				// detail screen, and this list closes.
				if(result.state == 0){
					ToastUtils.showMessage(AC_Grab_Order.this, "抢单成功");
					
					Order order = result.t;
					Intent intent = new Intent(AC_Grab_Order.this, Ac_OrderDetail_daiqujian_person.class);
					intent.putExtra("order", order);
					intent.putExtra("orderId", order.getId());
					startActivity(intent);
					
					finish();					
				}else{
					ToastUtils.showMessage(AC_Grab_Order.this, "抢单失败：" + result.description);
				}
			}

			@Override
			public void onFinish() {
			}
    	});
	}	
	

	public void fresh(final String lastOrderTime){
		// Without a location fix no request is made. The dialog's button calls requestLocation,
		// and onRefreshComplete is called here because no callback's onFinish will stop the pull
		// animation.
		if(!BDLocationManager.isLocationSuccess()){
			//提示未定位
			new AlertDialog.Builder(this).setMessage("定位失败").setNegativeButton("定位", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					BDLocationManager.requestLocation();
				}
			}).show();
			listView.onRefreshComplete();
			return;
		}
		Map<String,String> map = new TreeMap<String,String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("accessToken", UserManager.getUserInfo().getToken());
		// The page index is always 0; paging relies on lastOrderDate, which is null on a reload
		// (TreeMap accepts null values).
		map.put("pageIndex", 0 + "");
		map.put("lastOrderDate", lastOrderTime);
		RequestParams requestParams = HttpUtil.getRequestParams(map);
		HttpUtil.post("http://api.courier.example:6161/Arrive/orderController/GetUnReceiveOrder", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(AC_Grab_Order.this, "加载失败" + msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					int state = jsonObj.getInt("state");
					// On state 0 the order array is read from "response_data_key".
					if(state == 0){
						Gson gson = new Gson();
						List<Order> list = gson.fromJson(jsonObj.getString("response_data_key"), new TypeToken<List<Order>>() {}.getType());
						// An empty page when appending keeps the current list and reports that
						// there is no more history. An empty page on a reload clears the list.
						if(list.size() == 0){
							if(lastOrderTime != null){
								AC_Grab_Order.this.view.setVisibility(View.GONE);
							ToastUtils.showMessage(AC_Grab_Order.this.mContext , "没有历史数据了");
							}else{
							ToastUtils.showMessage(AC_Grab_Order.this.mContext , "没有新的数据了");
							orderList.clear();
							adapter.notifyDataSetChanged();
							}
							return;
						}
						// A reload replaces the list, while an append adds the new page after the
						// existing orders.
						if(lastOrderTime == null){
							orderList.clear();
							orderList.addAll(list);
						}else{
							orderList.addAll(list);
						}
						AC_Grab_Order.this.view.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}else if(state == 501){
						startActivity(new Intent(AC_Grab_Order.this,AC_Login.class));
					}else if(state==503){
						// 未申请成为快递员
						new AlertDialog.Builder(AC_Grab_Order.this)
						.setMessage("亲，你还不是快递员哦 是否申请成为快递员")
						.setNeutralButton("取消",
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										AC_Grab_Order.this.finish();
									}
								})
						.setNegativeButton("确定",
								
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent mIntent = new Intent(
												AC_Grab_Order.this,
												AC_Tech.class);
										startActivity(mIntent);
										AC_Grab_Order.this.finish();
									}
								}).setCancelable(false)
						.show();
						
					}else{
						// Any other state goes to checkStatus, and its return value is ignored.
						Constant.checkStatus(AC_Grab_Order.this, state);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, which ends the pull animation.
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Binds each Order in orderList to an item_order row.
	 */
	private class ListAdapter extends CommonAdapter<Order>{

		public ListAdapter(Context context) {
			super(context, orderList, R.layout.item_order);
		}

		@Override
		public void convert(ViewHolder holder, Order order) {
			ImageView iv_grab_order = holder.getView(R.id.id_iv_grab_order);
			((View)iv_grab_order.getParent()).setVisibility(View.VISIBLE);
			iv_grab_order.setOnClickListener(AC_Grab_Order.this);
			iv_grab_order.setTag(order);
			
			// bookDate is treated as epoch milliseconds.
			DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.getDefault());
			String time = dateFormat.format(new Date(order.getBookDate()));//预定时间
			TextView textViewOrderTime= holder.getView(R.id.textViewOrderTime);
			textViewOrderTime.setText(time);
			
			TextView tv_appointment = holder.getView(R.id.id_tv_appointment_date);
			// IMMEDIATELY shows an immediate-pickup label; any other type shows the appointment
			// date as MM-dd HH:mm.
			if(order.getAppointmentType() == AppointmentType.IMMEDIATELY)
				tv_appointment.setText("立即取件");
			else
				tv_appointment.setText("预约取件：" + new SimpleDateFormat("MM-dd HH:mm").format(order.getAppointmentDate()));
			TextView tv_homeDeliveryFee = holder.getView(R.id.id_tv_homeDeliveryFee);
			// The first matching branch sets the fee label's suffix. An unpaid sender-paid cash
			// order therefore shows as unpaid, not as cash.
			if(order.getPayType() == PayType.ME_PAY && order.getTradeRecord() == null)
				tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee()+"", 2) + "(未付款)");
			else if(order.getPayType() == PayType.IT_PAY)
				tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee()+"", 2) + "(到付)");
			else if(order.getPayType() == PayType.ME_PAY && order.getPayWay() == PayWay.PAY_OFFLINE_CASH)
				tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee()+"", 2) + "(现金)");
			else
				tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee()+"", 2));
			TextView tv_start = holder.getView(R.id.id_tv_start);
			tv_start.setText(order.getStartPointCity() + " " + order.getStartPointDetail());
			TextView tv_end = holder.getView(R.id.id_tv_end);
			tv_end.setText(order.getDestinationCity() + " " + order.getDestinationDetail());
			
			TextView tv_distance_to_end = holder.getView(R.id.id_tv_distance_to_end);
			// Two decimals, for example 3.456 becomes "3.46" followed by the unit text.
			tv_distance_to_end.setText(String.format("%.2f千米", order.getDistance()));
			// A location request is issued each time a row is bound. The distance to the pickup
			// point comes from BDLocationManager.getDistance.
			BDLocationManager.requestLocation();
			
			TextView textView = holder.getView(R.id.id_tv_distance_to_start);
			textView.setText(BDLocationManager.getDistance(order.getLatitude(), order.getLongitude()));
			textView.setVisibility(View.VISIBLE);
			TextView tv_remarks = holder.getView(R.id.id_tv_remarks);
			
			//备注信息为空时，隐藏
			if(order.getRemark() == null || order.getRemark().isEmpty()){
				((View)tv_remarks.getParent()).setVisibility(View.GONE);
			}else{
				((View)tv_remarks.getParent()).setVisibility(View.VISIBLE);
				tv_remarks.setText(order.getRemark());
			}
		}
	}
	@Override
	public void homeOnClick(View v) {
		finish();
	}
	/**
	 * The refresh menu item reloads the first page.
	 */
	@Override
	public void ItemOnClick(View v) {
		//刷新
		fresh(null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		unregisterReceiver(receiver);
		BDLocationManager.removeBDLocationListener(this);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			fresh(null);
		}
	};

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1 with RESULT_OK, the returned order is removed. List.remove drops the first
		// element equal to it by Order.equals, and does nothing if none matches.
		if(requestCode == 1 && resultCode == RESULT_OK){
			Order order = (Order) data.getSerializableExtra("order");
			if(order != null){
				orderList.remove(order);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
