/*
 * Invoice menu screen with two xUtils-injected buttons. A tap opens either the list of orders to
 * invoice or the invoice history through UIHelper.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;

/**
 * 开发票界面
 */
@ContentView(R.layout.ac_invoice)
public class AC_Invoice extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.id_open_invoice)
	private Button mButtonInvoice;
	@ViewInject(R.id.id_open_invoice_history)
	private Button mButtonIncoiceHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inject fills the @ViewInject buttons, so it must run before the listeners are set or
		// both fields would still be null.
		ViewUtils.inject(this);
		mButtonInvoice.setOnClickListener(this);
		mButtonIncoiceHistory.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_open_invoice) {
			UIHelper.showInvoiceOrder(mContext);
		}
		if (v.getId() == R.id.id_open_invoice_history) {
			UIHelper.showInvoiceHistory(mContext);
		}
	}

}
