/*
 * Address entry screen. Province and city are prefilled from the location held in
 * BDLocationManager, and the district is prefilled only for the sender side; the user types the
 * detail. On confirm the fields are trimmed and checked, and the result goes back to the caller as
 * extras with RESULT_OK. The layout comes from the @ContentView annotation, and xUtils injection
 * binds the fields.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

/**
 * 选择地址：省、市、区取自当前定位，详细地址由用户填写
 */
@ContentView(R.layout.ac_poi)
public class AC_POI extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.id_et_poi_province)
	private EditText et_province;
	@ViewInject(R.id.id_et_poi_city)
	private EditText et_city;
	@ViewInject(R.id.id_et_poi_region)
	private EditText et_region;
	@ViewInject(R.id.id_et_poi_detail_address)
	private EditText et_detail_address;
	@ViewInject(R.id.id_btn_poi_ok)
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before any field use, because the annotated views are null until
		// then.
		ViewUtils.inject(this);
		et_province.setText(BDLocationManager.province);
		et_city.setText(BDLocationManager.city);
		// 寄件地址（isContentAssist）就在当前所在的区，收件地址的区由用户填写
		if (getIntent().getBooleanExtra("isContentAssist", false)) {
			et_region.setText(BDLocationManager.region);
		}
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String province = et_province.getText().toString().trim();
		String city = et_city.getText().toString().trim();
		String region = et_region.getText().toString().trim();
		String detail = et_detail_address.getText().toString().trim();
		// Province and city are checked first, then the detail. The district may stay empty and is
		// still returned, as an empty string.
		if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
			ToastUtils.showMessage(mContext, "请填写省份和城市");
		} else if (StringUtils.isEmpty(detail)) {
			ToastUtils.showMessage(mContext, "请填写详细地址");
			et_detail_address.requestFocus();
		} else {
			Intent intent = new Intent();
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("region", region);
			intent.putExtra("detail_address", detail);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
