/*
 * Shows a withdrawal screen with a back-arrow action bar and one clickable text that opens the
 * binding screen through UIHelper.showBindTreasure.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;

/**
 * 用户中心->提现到支付宝
 */
public class AC_Withdrawal_Treasure extends BaseActivity implements View.OnClickListener{
	
	private TextView textViewBindTreasure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_withdrawal_treasure);
		ActionBarUtil.init(mContext,R.mipmap.arrow_back,"提现到支付宝",false);
		initView();
	}

	private void initView() {
		// Must come after setContentView, because findViewById looks the view up in that layout.
		textViewBindTreasure = (TextView) findViewById(R.id.textViewBindTreasure);
		textViewBindTreasure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Other clicks are ignored; this activity only registers itself on this one view.
		case R.id.textViewBindTreasure://立即绑定
			UIHelper.showBindTreasure(mContext);
			break;
		default:
			break;
		}
	}
}
