/*
 * Form for creating or editing a receiver address. It is prefilled from an optional Address "bean"
 * extra and lets the user pick province and city through AC_ChooseRegion. On the confirm action it
 * validates the fields, posts the address as signed JSON, and returns the server's parsed Address
 * to the caller. The "addorupdate" extra only decides the toast and the result code (ADD or
 * MODIFY); the same endpoint and the bean's id are sent in both cases. ViewUtils.inject must run
 * before initView, because initView reads the fields filled by the @ViewInject annotations.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Account;
import com.syterio.cityexpress.bean.Address;
import com.syterio.cityexpress.bean.AddressType;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写地址添加地址
 */
@ContentView(R.layout.ac_add_address)
public class AC_Add_Address extends BaseActivity {
	@ViewInject(R.id.EditTextPhone)
	private EditText mEditTextPhone;
	@ViewInject(R.id.EditTextName)
	private EditText mEditTextName;
	/**
	 * Working copies of the form values: filled from the bean in onCreate and read again from the
	 * views in ItemOnClick.
	 */
	private String contactTel;
	/**
	 * Result codes for setResult, also compared with the "addorupdate" extra. Any value other than
	 * ADD, including the default 0, is treated as a modification.
	 */
	public static int ADD = 5;
	public static int MODIFY = 6;
	@ViewInject(R.id.TextViewProvince)
	private TextView mTextViewProvince;

	private String contactUser;
	private String province;
	private int addorupdate;
	private String city;
	private String detail;
	private String region;
	@ViewInject(R.id.TextViewCity)
	private TextView mTextViewCity;
	@ViewInject(R.id.LinearLayoutCity)
	private LinearLayout mLinearLayoutCity;
	/**
	 * Every saved address is sent with defaultAddress true; this screen never changes the flag.
	 */
	private boolean defaultAddress = true;
	/**
	 * bean is the incoming address, or an empty one, and supplies the id. address is built for the
	 * request, then replaced by the server's reply, and onLoad returns it.
	 */
	private Address bean;
	private Account account;
	private AddressType type;
	@ViewInject(R.id.EditTextRegion)
	private TextView mEditTextRegion;
	@ViewInject(R.id.EditTextDetailAddress)
	private EditText mEditTextDetailAddress;
	private Address address;
	private boolean isLoadSuccess;
	/** 选择地区的请求码 */
	private static final int REQUEST_CODE_AREA = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// A missing bean becomes a new Address, so the getters below need no null check. A missing
		// addorupdate extra is 0.
		bean = (Address) getIntent().getSerializableExtra("bean");
		addorupdate = getIntent().getIntExtra("addorupdate", 0);
		if (bean == null) {
			bean = new Address();
		}
		contactTel = bean.getContactTel();
		contactUser = bean.getContactUser();
		province = bean.getProvince();
		region = bean.getRegion();
		city = bean.getCity();
		detail = bean.getDetail();
		initView();
		isLoadSuccess = false;

	}

	private void initView() {
		mEditTextPhone.setText(contactTel);
		mEditTextName.setText(contactUser);
		mTextViewProvince.setText(province);
		mTextViewCity.setText(city);
		mEditTextRegion.setText(region);

		mEditTextDetailAddress.setText(detail);
		// Only the province label opens the region picker. Its reply may fill province, city or
		// region in onActivityResult.
		mTextViewProvince.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AC_ChooseRegion.class);
				startActivityForResult(intent, REQUEST_CODE_AREA);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Adds the white 确认 item; ItemOnClick below performs the save.
		ActionBarUtil.initMenuItem(menu, R.id.item1, this, "确认", false)
				.setTextColor(Color.WHITE);
		return true;
	}

	@Override
	public void ItemOnClick(View v) {
		// All fields are read fresh from the views, so typed edits and picker results made since
		// onCreate are what get saved.
		contactTel = mEditTextPhone.getText().toString();
		contactUser = mEditTextName.getText().toString();
		province = mTextViewProvince.getText().toString();
		city = mTextViewCity.getText().toString();
		region = mEditTextRegion.getText().toString();
		detail = mEditTextDetailAddress.getText().toString();
		account = UserManager.getUserInfo().getAccount();
		type = AddressType.RECEIVER_ADDRESS;

		// Checks stop at the first empty field in this order: phone, name, detail, province, city.
		// Region may be left empty.
		if (contactTel.isEmpty()) {
			ToastUtils.showMessage(mContext, "电话号码不能为空");

		} else if (contactUser.isEmpty()) {
			ToastUtils.showMessage(mContext, "名字不能为空");
		} else if (detail.isEmpty()) {
			ToastUtils.showMessage(mContext, "地址不能为空");
		} else if (province.isEmpty()) {
			ToastUtils.showMessage(mContext, "省份不能为空");
		} else if (city.isEmpty()) {
			ToastUtils.showMessage(mContext, "城市不能为空");
		}

		else {
			address = new Address();
			// The incoming id is copied, so an edit resends the existing id. A new address sends
			// whatever id a fresh Address holds.
			address.setId(bean.getId());
			address.setDetail(detail);
			address.setContactTel(contactTel);
			address.setContactUser(contactUser);
			address.setProvince(province);
			address.setCity(city);
			address.setRegion(region);
			address.setAccount(account);
			address.setDefaultAddress(defaultAddress);
			address.setType(type);
			String json = gson.toJson(address);

			// TreeMap orders the keys as accessToken, then addressJsonString, before they are
			// signed.
			Map<String, String> map = new TreeMap<String, String>();
			map.put("accessToken", UserManager.getUserInfo().getToken());
			map.put("addressJsonString", json);
			RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
			HttpUtil.post("http://www.express-host.example:6161/Arrive/address/addAddress", requestParams,
					new RequestCallBack<String>() {
						private ProgressDialog dialog;

						// Shows a progress dialog for the length of the request; onFinish
						// dismisses it.
						public void onStart() {
							super.onStart();
							dialog = UIHelper.showHandleDialog(mContext,
									"正在处理中...");

						};

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								int state = jsonObject.getInt("state");
								// A rejected state returns here without this class showing a
								// toast, and the screen stays open.
								if (!Constant.checkStatus(mContext, state)) {
									return;
								}// 状态码判断

								String response_data_key = jsonObject
										.getString("response_data_key");
								Gson gson = new Gson();
								// The server's reply replaces address, so the caller receives the
								// saved version rather than the locally built one.
								address = gson.fromJson(response_data_key,
										Address.class);
								// Example: opened with addorupdate 5 gives the add toast and
								// result code 5. Opened with 6 or with no extra gives the modify
								// toast and result code 6.
								if (addorupdate == ADD) {
									ToastUtils.showMessage(mContext, "添加地址成功");
									onLoad(true);
								} else {
									ToastUtils.showMessage(mContext, "修改地址成功");
									onLoad(false);
								}

								isLoadSuccess = true;

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showMessage(mContext, "添加地址失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showMessage(mContext, "添加地址失败"
									+ msg.toString());

						}

						@Override
						public void onFinish() {
							dialog.dismiss();
						};
					});

		}

	}

	@Override
	public void homeOnClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Puts the address in the "address" extra and finishes. The result code tells the caller
	 * whether it was an add or a modify.
	 */
	private void onLoad(boolean isAdd) {
		Intent intent = new Intent();
		intent.putExtra("address", address);
		if (isAdd) {
			setResult(ADD, intent);
		} else {
			setResult(MODIFY, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the region request is handled. Any other result leaves the fields
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_AREA:
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				// The 热门地区 label is never written as a province: it fails this test and ends with
				// neither 省 nor 市 below.
				if (!StringUtils.isEmpty(province)
						&& !province.equals("热门地区")) {
					mTextViewProvince.setText(province);
				}
				if (!StringUtils.isEmpty(city)) {
					mTextViewCity.setText(city);
				}
				if (province.matches(".*省")) {
					mTextViewProvince.setText(province);
				} else if (province.matches(".*市")) {
					mTextViewProvince.setText(province);
				}
				// A city ending in 区 fills both fields: the non-empty check above puts it in the
				// city label, and this branch also puts it in region. For example, X区 lands in
				// both.
				if (city.matches(".*市")) {
					mTextViewCity.setText(city);
				} else if (city.matches(".*区")) {
					mEditTextRegion.setText(city);
				}
				break;

			default:
				break;
			}
		}
	};

}
