/*
 * Shows a read-only order detail screen whose action bar has a text back button and a fixed title,
 * filling its fields from the Order passed to loaded(). init() closes the screen on a null order;
 * otherwise it writes the fields and registers the four contact buttons. onClick then dials or
 * texts the booker or receiver using the numbers already shown in the text views.
 */
package com.syterio.cityexpress.ui.ac;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.widget.TextDrawable;

import java.text.SimpleDateFormat;

/**
 * 订单详情
 */
@ContentView(R.layout.ac_order_detail_yiquxiao)
public class AC_Order_Detail_yiquxiao extends OrderActivity implements View.OnClickListener{

	@ViewInject(R.id.TextViewAppointmentDate)
	private TextView tv_appointment_date;
	@ViewInject(R.id.id_tv_appointment_type)
	private TextView tv_appointment_type;
	@ViewInject(R.id.TextViewOrderId)
	private TextView tv_order_id;
	@ViewInject(R.id.TextViewHomeDeliveryFee)
	private TextView tv_homeDaliveryFee;
	@ViewInject(R.id.id_tv_book_address)
	private TextView tv_book_address;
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
	private TextView tv_volume;
	@ViewInject(R.id.TextViewMoney)
	private TextView tv_price;
	@ViewInject(R.id.TextViewRemark)
	private TextView tv_remarks;
	@ViewInject(R.id.id_ibtn_book_tel)
	private ImageButton ibtn_book_tel;
	@ViewInject(R.id.id_ibtn_book_msg)
	private ImageButton ibtn_book_msg;
	@ViewInject(R.id.id_ibtn_receiver_msg)
	private ImageButton ibtn_receiver_msg;
	@ViewInject(R.id.id_ibtn_receiver_tel)
	private ImageButton ibtn_receiver_tel;
	/**
	 * Holds the order shown by init(); assigned only for a non-null order.
	 */
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	@Override
	public void loaded(Order order) {
		init(order);
	}

	private void init(Order order) {
		if (order==null) {
			// A null order ends the activity before any field or listener is set.
			finish();
		}else{
			this.order = order;
			String home = "后退";
			// The action bar's home item is a white TextDrawable built from the back label, and
			// the title is drawn in white.
			ActionBarUtil.init(this, new TextDrawable(this).setText(home).setTextColor(Color.WHITE), "已取消", Color.WHITE, false);
			tv_order_id.setText("订单编号  " + order.getId());
			// The type label comes directly from the enum's getName(), not from a fixed string.
			tv_appointment_type.setText(order.getAppointmentType().getName());
			// Immediate orders have no appointment time, so the date field is blanked; all other
			// types show appointmentDate as MM-dd HH:mm.
			if(order.getAppointmentType() == AppointmentType.IMMEDIATELY){
				tv_appointment_date.setText("");
			}else
				tv_appointment_date.setText(new SimpleDateFormat(
					"MM-dd HH:mm").format(order.getAppointmentDate()));
			tv_homeDaliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee() + "", 2));
			tv_book_name.setText(order.getBookerName());
			tv_book_tel.setText(order.getBookerContactTel());
			tv_receiver_name.setText(order.getReceiverName());
			tv_receiver_tel.setText(order.getReceiverContactTel());
			tv_book_address.setText(order.getStartPointDetail());
			tv_receiver_address.setText(order.getDestinationDetail());
			tv_goodsName.setText(order.getGoodsName());
			tv_volume.setText(order.getVolume() + "");
			// The price is prefixed with a currency sign and otherwise shown as the raw value.
			tv_price.setText("￥"+order.getPrice());
			// A null or empty remark is replaced by a placeholder so the field is never blank.
			if (order.getRemark() != null && !order.getRemark().isEmpty()) {
				tv_remarks.setText(order.getRemark());
			}else{
				tv_remarks.setText("无");
			}
			// Contact buttons get listeners only after a non-null order has filled the phone
			// fields they read from.
			ibtn_book_msg.setOnClickListener(this);
			ibtn_book_tel.setOnClickListener(this);
			ibtn_receiver_msg.setOnClickListener(this);
			ibtn_receiver_tel.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Each case reads the phone number from its text view, so a booker or receiver with no
		// number passes an empty string to UIHelper.
		switch (view.getId()) {
		case R.id.id_ibtn_book_tel:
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
		}
	}

}
