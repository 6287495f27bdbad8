/*
 * Shows an unpaid order as a read-only form and offers a pay action that opens the payment screen.
 * onCreate reads the order extra and broadcasts a refresh action. When loaded is called with an
 * order, initView checks it, stores it in the order field, fills every field and disables them.
 * The menu item starts AC_Payment_Mode with request code 0, and onActivityResult decides from the
 * returned "isSuccess" extra whether to close. The class also holds a helper that posts the device
 * location and one that reads a picked contact's name and phone numbers.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 订单详情 .
 */
@ContentView(R.layout.ac_orders)
public class AC_OrderDetail_daifukuan extends OrderActivity {
	@ViewInject(R.id.id_tv_volume)
	private TextView tv_volume;

	@ViewInject(R.id.id_tv_homeDeliveryFee)
	private TextView tv_homeDaliFee;

	@ViewInject(R.id.id_tv_distance)
	private TextView tv_distance;

	@ViewInject(R.id.id_et_start)
	private EditText et_start;

	@ViewInject(R.id.id_et_end)
	private EditText et_end;

	@ViewInject(R.id.id_tv_book_name)
	private EditText et_bookName;

	@ViewInject(R.id.id_et_receiver_name)
	private EditText et_receiverName;

	@ViewInject(R.id.id_et_receiver_tel)
	private EditText et_recevice_tel;

	@ViewInject(R.id.id_tv_book_tel)
	private EditText et_book_tel;

	@ViewInject(R.id.id_et_goodsName)
	private EditText et_goodsName;

	@ViewInject(R.id.id_et_number)
	private EditText et_number;

	@ViewInject(R.id.id_et_price)
	private EditText et_price;

	@ViewInject(R.id.id_et_remark)
	private EditText et_remark;

	@ViewInject(R.id.id_rg_take)
	private RadioGroup rg_take;

	@ViewInject(R.id.id_rb_immediately_take)
	private RadioButton rb_immediately_take;

	@ViewInject(R.id.id_rb_appointment_take)
	private RadioButton rb_appointment;

	@ViewInject(R.id.id_tv_appointment_date)
	private TextView tv_appointment_date;

	@ViewInject(R.id.id_tv_appointment_time)
	private TextView tv_appointment_time;

	private long appointmentDate;
	private int number;
	private double price;
	private AppointmentType appointmentType;
	private String bookName, receiverName, bookTel, receviceTel, goodsName,
			bookRegion;
	private String recevierRegion, bookDetail, recevierDetail;
	private String receiverProvince, receiverCity;
	private double homeDeliFee;
	private GeoCoder geoCoder;
	private AlertDialog alertDialog;
	private String province, city;
	private float volume;
	private double distance;
	/**
	 * The order set from the intent in onCreate and replaced by initView; this is the object sent
	 * to the payment screen.
	 */
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the title and back arrow; tapping the arrow lands in homeOnClick, which closes the
		// screen.
		ActionBarUtil.init(this, R.mipmap.arrow_back, "未付款的订单", false);
		ViewUtils.inject(this);
		order = (Order) getIntent().getSerializableExtra("order");
		// The "Ac_MyOrder_REFRESH" action is broadcast each time this screen is created, so
		// receivers registered for it reload.
		sendBroadcast(new Intent("Ac_MyOrder_REFRESH"));
	}

	@Override
	public void loaded(final Order order) {
		// 加载数据
		initView(order);
	}

	private void initView(Order order) {
		// The order is rejected when it is null, or when the pay type is not ME_PAY and the status
		// is not WAIT_FOR_PAY at the same time. For example, an ME_PAY order passes whatever its
		// status, and so does any WAIT_FOR_PAY order.
		if (order == null
				|| (order.getPayType() != PayType.ME_PAY && order.getStatus() != OrderStatus.WAIT_FOR_PAY)) {
			ToastUtils.showMessage(mContext, "订单为空");
			finish();
			return;
		}
		this.order = order;
		SimpleDateFormat dayS = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat timeS = new SimpleDateFormat("HH:mm");

		// Both radio buttons are disabled, so the take mode only mirrors the order and cannot be
		// changed.
		rb_immediately_take.setEnabled(false);
		rb_appointment.setEnabled(false);

		if (order.getAppointmentType() == AppointmentType.IMMEDIATELY) {
			rb_immediately_take.setChecked(true);
		} else {
			rb_appointment.setChecked(true);
			((View) tv_appointment_date.getParent()).setVisibility(View.VISIBLE);
			tv_appointment_date
					.setText(dayS.format(order.getAppointmentDate()));
			tv_appointment_time
					.setText(timeS.format(order.getAppointmentDate()));
		}

		et_start.setText(order.getStartPointCity() + " " + order.getStartPointDetail());
		et_end.setText(order.getDestinationCity() + " " + order.getDestinationDetail());
		et_bookName.setText(order.getBookerName());
		et_book_tel.setText(order.getBookerContactTel());
		et_receiverName.setText(order.getReceiverName());
		et_recevice_tel.setText(order.getReceiverContactTel());
		et_goodsName.setText(order.getGoodsName());
		et_number.setText(order.getNumber() + "");
		// The price is turned into a string and formatted to two decimals by
		// SystemTool.formatMoney.
		et_price.setText(SystemTool.formatMoney(order.getPrice()+"",2));
		et_remark.setText(order.getRemark());
		tv_volume.setText("重量:" + order.getVolume() + "公斤");
		// %.2f pads and rounds to two decimals. For example, a fee of 7.5 shows as "￥7.50" and a
		// distance of 3.14159 as 3.14.
		tv_homeDaliFee.setText(String.format("￥%.2f", order.getHomeDeliveryFee()));
		tv_distance.setText(String.format("距离: %.2f公里", order.getDistance()));
		// Every text field is disabled, which keeps the screen read-only.
		et_start.setEnabled(false);
		et_end.setEnabled(false);
		et_book_tel.setEnabled(false);
		et_bookName.setEnabled(false);
		et_goodsName.setEnabled(false);
		et_number.setEnabled(false);
		et_price.setEnabled(false);
		et_remark.setEnabled(false);
		et_receiverName.setEnabled(false);
		et_recevice_tel.setEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The pay label goes on menu item item1 in white; a tap on it lands in ItemOnClick.
		ActionBarUtil.initMenuItem(menu, R.id.item1, this, "付款", false).setTextColor(
				Color.WHITE);
		return true;
	}

	@Override
	public void homeOnClick(View v) {
		finish();
	}

	@Override
	public void ItemOnClick(View v) {
		Intent intent = new Intent(this, AC_Payment_Mode.class);
		intent.putExtra("order", order);
		// Request code 0 is the only code onActivityResult handles.
		startActivityForResult(intent, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the result is RESULT_OK with isSuccess 0, the screen closes. If it is RESULT_OK with
		// the extra missing, the value -1 shows a toast and the screen stays. Any other result
		// code shows the toast and closes.
		if(requestCode==0){
			if(resultCode==RESULT_OK){
				int success=data.getIntExtra("isSuccess",-1);
				if(success!=0){
					ToastUtils.showMessage(this, "亲，你还没有支付哦");
				}else{
					finish();
				}
			}else{
				ToastUtils.showMessage(this, "亲，你还没有支付哦");
				finish();
			}
		}
	}
	/**
	 * Posts the account id as the alias together with the current latitude and longitude as
	 * strings, using signed parameters.
	 */
	private void uploadLocation() {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("alias", UserManager.getUserInfo().getAccount().getId());
		map.put("latitude", BDLocationManager.getLatitude() + "");
		map.put("longitude", BDLocationManager.getLongitude() + "");
		RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post("http://www.delivery-api.example:6161/PushServer/GTPushController/updateLocation", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.e("==", json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							int state = jsonObject.getInt("state");
							// State 0 shows a success toast. State 503 opens login only when the
							// account is null, and any other state is ignored.
							if (state == 0) {
								ToastUtils.showMessage(AC_OrderDetail_daifukuan.this,
										"更新地理位置成功");
							} else if (state == 503) {
								if (UserManager.getUserInfo().getAccount() == null) {
									UIHelper.showLogin(AC_OrderDetail_daifukuan.this);
								}
							}
							// The value is discarded, but a missing key throws a JSONException
							// that the catch below prints.
							jsonObject.getString("response_data_key");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On transport failure, the library's message is shown with a "c" prefix.
						ToastUtils.showMessage(AC_OrderDetail_daifukuan.this, "c" + msg);
					}

					@Override
					public void onFinish() {

					}
				});
	}

	public void callSystemContatc(View v) {

	}

	public void callCommonAddress(View v) {

	}

	/**
	 * Returns {name, phones}; both stay "" unless the contact row reports a phone number. Numbers
	 * are joined with a trailing ';' each, so two numbers give "A;B;".
	 */
	private String[] dealResultData(Intent data) {
		String[] nameTel = { "", "" };
		Uri contactData = data.getData();
		// managedQuery leaves this cursor to the activity, while the phones cursor below is closed
		// explicitly.
		Cursor c = managedQuery(contactData, null, null, null, null);
		if (c.moveToFirst()) {
			try {
				String name = c.getString(c
						.getColumnIndex(Phone.DISPLAY_NAME));

				String contactId = c
						.getString(c.getColumnIndex(Phone._ID));

				String hasPhone = c
						.getString(c
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER "1" is mapped to "true", and any other value to "false", before
				// Boolean.parseBoolean reads it.
				if (hasPhone.equalsIgnoreCase("1")) {
					hasPhone = "true";
				} else {
					hasPhone = "false";
				}
				if (Boolean.parseBoolean(hasPhone)) {
					// The id read from the picked row is bound as the CONTACT_ID selection
					// argument, so one query returns every phone row that matches it.
					Cursor phones = getContentResolver().query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = ?", new String[] { contactId },
							null);
					StringBuffer sb = new StringBuffer();
					while (phones.moveToNext()) {
						String phoneNumber = phones
								.getString(phones
										.getColumnIndex(Phone.NUMBER));
						sb.append(phoneNumber + ";");
					}
					nameTel[1] = sb.toString();
					nameTel[0] = name;

					phones.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showMessage(this, e.getLocalizedMessage());
			}
		}
		return nameTel;
	}

}
