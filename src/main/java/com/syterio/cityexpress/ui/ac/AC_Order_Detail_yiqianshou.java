/*
 * Fills a read-only order detail screen when loaded() delivers an Order, then fetches a driver
 * record for the order's receiver account so the evaluation action has both objects it needs.
 * init() writes every text field, picks the evaluation button's label and clickability, loads up
 * to four order images into image buttons and registers this activity as their click listener.
 * Clicks either dial or text the booker or receiver using the numbers already on screen, or open a
 * large-picture viewer over the images that exist. The order, driver and uris fields are shared
 * between these callbacks.
 */
package com.syterio.cityexpress.ui.ac;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.OrderImages;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：已签收
 */
@ContentView(R.layout.ac_order_detail_yiqianshou)
public class AC_Order_Detail_yiqianshou extends OrderActivity implements View.OnClickListener{
	@ViewInject(R.id.TextViewAppointmentDate)
	private TextView tv_appointmentDate;
	@ViewInject(R.id.id_tv_appointment_type)
	private TextView tv_appointmentType;
	@ViewInject(R.id.TextViewOrderId)
	private TextView tv_order_id;
	@ViewInject(R.id.TextViewHomeDeliveryFee)
	private TextView tv_homeDeliveryFee;
	@ViewInject(R.id.id_tv_book_address)
	private TextView tv_book_address;//订货人地址信息
	@ViewInject(R.id.id_tv_book_name)
	private TextView tv_book_name;
	@ViewInject(R.id.id_tv_book_tel)
	private TextView tv_book_tel;
	@ViewInject(R.id.id_tv_receiver_address)
	private TextView tv_receiver_address;
	@ViewInject(R.id.id_tv_receiver_name)
	private TextView tv_receiver_name;
	@ViewInject(R.id.id_tv_receiver_tel)
	private TextView tv_receiver_tel;
	@ViewInject(R.id.TextViewGoodName)
	private TextView tv_goodsName;
	@ViewInject(R.id.TextViewWeight)
	private TextView tv_goodsWeight;
	@ViewInject(R.id.TextViewMoney)
	private TextView tv_pice;
	@ViewInject(R.id.TextViewRemark)
	private TextView tv_remark;
	@ViewInject(R.id.id_btn_comfirm)
	private Button ibtn_comfirm;
	@ViewInject(R.id.id_ibtn_book_tel)
	private ImageButton ibtn_book_tel;
	@ViewInject(R.id.id_ibtn_book_msg)
	private ImageButton ibtn_book_msg;
	@ViewInject(R.id.id_ibtn_receiver_tel)
	private ImageButton ibtn_receiver_tel;
	@ViewInject(R.id.id_ibtn_receiver_msg)
	private ImageButton ibtn_receiver_msg;
	
	@ViewInject(R.id.id_ibtn_pic_1)
	private ImageButton ibtn_image_1;
	@ViewInject(R.id.id_ibtn_pic_2)
	private ImageButton ibtn_image_2;
	@ViewInject(R.id.id_ibtn_pic_3)
	private ImageButton ibtn_image_3;
	@ViewInject(R.id.id_ibtn_pic_4)
	private ImageButton ibtn_image_4;
	/**
	 * Set only by init() with a non-null order; evaluation() and showPic() check it for null
	 * because both can run before loaded() has delivered one.
	 */
	private Order order;
	/**
	 * Reused list that showPic() clears and rebuilds on every image click, so it only ever holds
	 * the current order's non-null image URLs.
	 */
	private ArrayList<String> uris;
	
	/**
	 * Filled asynchronously by getReceiverInfo(); it stays null until that request succeeds and
	 * passes the status check.
	 */
	private Driver driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// Created here so the list exists before any image click can reach showPic().
		uris = new ArrayList<String>();
	}

	@Override
	public void loaded(Order order) {
		init(order);
	}
	
	private void init(Order order) {
		// A null order closes the screen; nothing else in init() runs, so no listeners are
		// registered.
		if (order==null) {
			finish();
		}else{
			this.order = order;
			// Must come after this.order is set, because the request reads order.getReceiver();
			// the response arrives later and does not block filling the fields below.
			getReceiverInfo();
			tv_order_id.setText("订单编号:"+order.getId());
			// Appointment orders show the appointment date, every other type shows the booking
			// date, both in MM-dd HH:mm format.
			if(order.getAppointmentType() == AppointmentType.APPOINTMENT){
				tv_appointmentType.setText("预约取件");
				tv_appointmentDate.setText(new SimpleDateFormat(
						"MM-dd HH:mm").format(order.getAppointmentDate()));
			}else{
				tv_appointmentType.setText("立即取件");
				tv_appointmentDate.setText(new SimpleDateFormat("MM-dd HH:mm")
				.format(order.getBookDate()));
			}
			// When the receiver's account matches the logged-in user's account, the button only
			// shows a status label and is never clickable; for anyone else it is clickable only
			// while the order is not yet evaluated.
			if (order.getReceiver().getAccount().equals(UserManager.getUserInfo().getAccount().getAccount())) {
				if (order.isEvaluated()) {
					ibtn_comfirm.setText("已完成评价");
				}else{
					ibtn_comfirm.setText("待评价");
				}
				ibtn_comfirm.setClickable(false);
			}else{
				if (order.isEvaluated()) {
					ibtn_comfirm.setText("已完成评价");
					ibtn_comfirm.setClickable(false);
				}else{
					ibtn_comfirm.setText("评价有礼");
					ibtn_comfirm.setClickable(true);
				}
			}
			
			// The fee is turned into a string and passed to SystemTool.formatMoney with 2.
			tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee() + "", 2));
			tv_book_name.setText(order.getBookerName());
			tv_book_tel.setText(order.getBookerContactTel());
			tv_book_address.setText(order.getStartPointCity()+order.getStartPointDetail());
			tv_receiver_name.setText(order.getReceiverName());
			tv_receiver_tel.setText(order.getReceiverContactTel());
			tv_receiver_address.setText(order.getDestinationCity() + order.getDestinationDetail());
			tv_goodsName.setText(order.getGoodsName());
			tv_goodsWeight.setText(order.getVolume() + "");
			tv_pice.setText(order.getPrice()+"");
			tv_remark.setText(order.getRemark());
			OrderImages images = order.getOrderImages();
			// Each image is loaded only when its URL is non-null; a missing URL leaves that
			// button's layout image in place.
			if (images != null) {
				if (images.getImage_one_url()!=null) {
					ImageLoader.getInstance().displayImage(images.getImage_one_url(), ibtn_image_1);
				}
				if (images.getImage_two_url()!=null) {
					ImageLoader.getInstance().displayImage(images.getImage_two_url(), ibtn_image_2);
				}
				if (images.getOrder_image_url1()!=null) {
					 ImageLoader.getInstance().displayImage(images.getOrder_image_url1(), ibtn_image_3);
				}
				if (images.getOrder_image_url2()!=null) {
					ImageLoader.getInstance().displayImage(images.getOrder_image_url2(), ibtn_image_4);
				}
			}
			// Listeners are attached only after a non-null order is shown, so taps before loaded()
			// do nothing.
			ibtn_image_1.setOnClickListener(this);
			ibtn_image_2.setOnClickListener(this);
			ibtn_image_3.setOnClickListener(this);
			ibtn_image_4.setOnClickListener(this);
			ibtn_book_msg.setOnClickListener(this);
			ibtn_book_tel.setOnClickListener(this);
			ibtn_receiver_msg.setOnClickListener(this);
			ibtn_receiver_tel.setOnClickListener(this);
		}
	}
	
	/**
	 * 评价
	 * @param v
	 */
	public void evaluation(View v){
		// Opens the comment screen only when both the order and the driver from getReceiverInfo()
		// are present; if the driver request failed or has not returned, the user sees the network
		// toast instead.
		if (order!=null && driver!=null) {
			UIHelper.showComment(AC_Order_Detail_yiqianshou.this, order,driver);
		}else{
			ToastUtils.showMessage(mContext, "目前网络不通畅，请稍后再试");
		}
	}
	
	/**
	 * 获取收货人的信息
	 */
	public void getReceiverInfo(){
		String url = "http://www.backend.example:6161/Arrive/driver/getDriver";
		// A TreeMap keeps the parameters ordered by key name when they are handed to
		// HttpUtil.getRequestParams.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("accessToken", UserManager.getUserInfo().getToken());
		// The receiver's id is sent as accountId, so the driver fetched is the one tied to the
		// receiver's account.
		paramsMap.put("accountId", order.getReceiver().getId());
		RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);
		HttpUtil.get(url, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					// Constant.checkStatus decides whether the state code is acceptable; only then
					// is the payload under response_data_key parsed.
					if (Constant.checkStatus(mContext, state)) {
						String response_data_key=jsonObject.getString("response_data_key");
						// gson comes from the parent activity; the payload string is mapped
						// straight onto Driver.
						driver = gson.fromJson(response_data_key, Driver.class);
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, leaving driver as it was.
					e.printStackTrace();
				}

			}

			// Network failure is ignored here, so driver stays null and evaluation() shows its
			// retry toast.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onFinish() {
				
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Turns menu item item1 into a text item; returning true makes the menu visible.
		TextView mTextView = ActionBarUtil.initMenuItem(menu, R.id.item1, AC_Order_Detail_yiqianshou.this, "晒单", false);
		mTextView.setTextColor(Color.WHITE);
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_ibtn_book_tel:
			// The number is read back from the text view that init() filled, so these actions
			// depend on init() having run.
			UIHelper.telPhone(mContext, tv_book_tel.getText().toString());
			break;
		case R.id.id_ibtn_book_msg:
			UIHelper.sms(mContext, tv_book_tel.getText().toString());
			break;
		case R.id.id_ibtn_receiver_tel:
			UIHelper.telPhone(mContext, tv_receiver_tel.getText().toString());
			break;
		case R.id.id_ibtn_receiver_msg:
			UIHelper.sms(mContext, tv_receiver_tel.getText().toString());
			break;
		// The four picture buttons map to positions 0 to 3 in the order image one, image two,
		// order image 1, order image 2.
		case R.id.id_ibtn_pic_1:
			showPic(0);
			break;
		case R.id.id_ibtn_pic_2:
			showPic(1);
			break;
		case R.id.id_ibtn_pic_3:
			showPic(2);
			break;
		case R.id.id_ibtn_pic_4:
			showPic(3);
			break;
		}
	}

	/**
	 * Rebuilds uris from the non-null image URLs in fixed order and records where the clicked one
	 * lands in that compacted list; for example, if image one is null and image two is clicked
	 * (position 1), uris is still empty at that point, so index becomes 0.
	 */
	private void showPic(int position) {
		uris.clear();
		int index = -1;
		if (order != null && order.getOrderImages() != null) {
			if (order.getOrderImages().getImage_one_url() != null) {
				if (position == 0) index = uris.size();
				uris.add(order.getOrderImages().getImage_one_url());
			}
			if (order.getOrderImages().getImage_two_url() != null) {
				if (position == 1) index = uris.size();
				uris.add(order.getOrderImages().getImage_two_url());
			}
			if (order.getOrderImages().getOrder_image_url1() != null) {
				if (position == 2) index = uris.size();
				uris.add(order.getOrderImages().getOrder_image_url1());
			}
			if (order.getOrderImages().getOrder_image_url2() != null) {
				if (position == 3) index = uris.size();
				uris.add(order.getOrderImages().getOrder_image_url2());
			}
			// index stays -1 when the clicked slot's URL is null, so the viewer opens only for an
			// image that exists.
			if (index >= 0) {
				UIHelper.showBigPic(this, uris, index);
			}
		}
	}

}
