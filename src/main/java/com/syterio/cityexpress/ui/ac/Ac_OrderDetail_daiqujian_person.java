/*
 * Shows a pickup order's details and lets the order's receiver attach two photos of the goods
 * before confirming the pickup. After the parent activity delivers the order to loaded, init fills
 * the views and wires the buttons. Tapping a photo slot records which slot was chosen, then opens
 * the camera. The camera result is shrunk into a thumbnail file stored in that slot. comfirm
 * uploads both thumbnails with a signed request and, once the server reports success, moves on to
 * the awaiting-signature screen built from the returned order.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.TradeRecord;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.enums.TradeRecordStatus;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ImageUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_order_detail_daiqujian_person)
public class Ac_OrderDetail_daiqujian_person extends OrderActivity implements View.OnClickListener, View.OnLongClickListener {
	private final static String PIC_1_name = "city_pic_1_.jpg";
	private final static String PIC_2_name = "city_pic_2_.jpg";

	@ViewInject(R.id.TextViewOrderId)
	private TextView tv_order_id;
	@ViewInject(R.id.id_tv_appointment_type)
	private TextView tv_appointmentType;
	@ViewInject(R.id.TextViewAppointmentDate)
	private TextView tv_appointmentDate;
	@ViewInject(R.id.TextViewHomeDeliveryFee)
	private TextView tv_homeDeliveryFee;
	@ViewInject(R.id.id_tv_book_name)
	private TextView tv_book_name;
	@ViewInject(R.id.id_tv_book_tel)
	private TextView tv_book_tel;
	@ViewInject(R.id.id_tv_book_address)
	private TextView tv_book_address;
	@ViewInject(R.id.id_ibtn_book_tel)
	private ImageButton ibtn_book_tel;
	@ViewInject(R.id.id_ibtn_book_msg)
	private ImageButton ibtn_book_msg;
	// 收件人信息
	@ViewInject(R.id.id_tv_receiver_name)
	private TextView tv_receiver_name;
	@ViewInject(R.id.id_tv_receiver_tel)
	private TextView tv_receiver_tel;
	@ViewInject(R.id.id_tv_receiver_address)
	private TextView tv_receiver_address;
	@ViewInject(R.id.id_ibtn_receiver_tel)
	private ImageButton ibtn_receiver_tel;
	@ViewInject(R.id.id_ibtn_receiver_msg)
	private ImageButton ibtn_receiver_msg;
	// 物品信息
	@ViewInject(R.id.TextViewGoodName)
	private TextView tv_goodsName;
	@ViewInject(R.id.TextViewWeight)
	private TextView tv_goodsWeight;
	@ViewInject(R.id.TextViewMoney)
	private TextView tv_pice;
	@ViewInject(R.id.TextViewRemark)
	private TextView tv_remark;
	@ViewInject(R.id.id_ibtn_pic_1)
	private ImageButton ibtn_image_1;
	@ViewInject(R.id.id_ibtn_pic_2)
	private ImageButton ibtn_image_2;

	/**
	 * Hold the shrunk thumbnail files, not the raw camera shots; comfirm refuses to upload until
	 * both are set, and showPic previews them.
	 */
	public File file_pic_1;
	public File file_pic_2;

	private Order order;
	/**
	 * Target file handed to the camera; it is kept here and saved across recreation because the
	 * result intent is not read for the picture's location.
	 */
	private Uri origUri;
	/**
	 * True means the next camera result fills slot 1, false means slot 2.
	 */
	private boolean click_1_or_2 = true;

	/**
	 * Reused by showPic, which clears it on each call, for the list of URIs passed to the
	 * full-screen viewer.
	 */
	private ArrayList<String> uris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The order from the intent is only a starting value; init replaces it with the one
		// delivered through loaded.
		order = (Order) getIntent().getSerializableExtra("order");
		// Restores origUri early so a camera result that arrives after the activity was recreated
		// still finds its file.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		uris = new ArrayList<String>();
	}

	@Override
	public void loaded(Order order) {
		init(order);
	}

	/**
	 * A null order closes the screen. Otherwise every view is filled from the order, and both date
	 * modes use the same "MM-dd HH:mm" format: the appointment date for booked pickups, the
	 * booking date otherwise.
	 */
	private void init(Order order) {
		if (order == null) {
			finish();
		} else {
			this.order = order;
			tv_order_id.setText("订单编号:" + order.getId());
			if (order.getAppointmentType() == AppointmentType.APPOINTMENT) {
				tv_appointmentType.setText("预约取件");
				tv_appointmentDate.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getAppointmentDate()));
			} else {
				tv_appointmentType.setText("立即取件");
				tv_appointmentDate.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getBookDate()));
			}
			tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee() + "", 2));
			tv_book_name.setText(order.getBookerName());
			tv_book_tel.setText(order.getBookerContactTel());
			tv_book_address.setText(order.getStartPointCity() + order.getStartPointDetail());

			tv_receiver_name.setText(order.getReceiverName());
			tv_receiver_tel.setText(order.getReceiverContactTel());
			tv_receiver_address.setText(order.getDestinationCity() + order.getDestinationDetail());

			tv_goodsName.setText(order.getGoodsName());
			tv_goodsWeight.setText(order.getVolume() + "");
			tv_pice.setText("￥" + order.getPrice());
			tv_remark.setText(order.getRemark());
			ibtn_image_1.setOnClickListener(this);
			ibtn_image_2.setOnClickListener(this);
			ibtn_image_1.setOnLongClickListener(this);
			ibtn_image_2.setOnLongClickListener(this);

			// Only the account that the order names as receiver may add photos. For anyone else
			// the photo row's grandparent container and the confirm button are hidden, so comfirm
			// cannot be reached from the layout.
			if (!order.getReceiver().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
				View ll = (View) ibtn_image_1.getParent().getParent();
				ll.setVisibility(View.GONE);
				View btn_comfirm = findViewById(R.id.id_btn_comfirm);
				btn_comfirm.setVisibility(View.GONE);
			}

			ibtn_book_msg.setOnClickListener(this);
			ibtn_book_tel.setOnClickListener(this);
			ibtn_receiver_msg.setOnClickListener(this);
			ibtn_receiver_tel.setOnClickListener(this);
		}
	}

	/**
	 * External storage must be mounted, or savePath stays empty and the method stops with a toast.
	 * The file name is built from the current time to the second, so two shots taken within the
	 * same second get the same name.
	 */
	private void startTakePhoto(String name) {
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = FileUtils.getSavePath("cityExpree");
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}

		if (StringUtils.isEmpty(savePath)) {
			ToastUtils.showMessage(mContext, "无法保存照片，请检查SD卡是否挂载");
			return;
		}
		// 创建一个日期格式：
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		// 用当前时间合成文件名
		String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";
		// 生成图片文件名
		File out = new File(savePath, fileName);
		// The camera writes straight to this file through EXTRA_OUTPUT, which is why its URI is
		// remembered in origUri rather than read back from the result.
		Uri uri = Uri.fromFile(out);
		origUri = uri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("orientation", 0);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 101);
	}

	@Override
	public void onClick(View view) {
		// Every view registered with this listener is an ImageButton, so the cast holds for all of
		// them.
		ImageView view1 = (ImageView) view;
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
		// The slot flag is read only in onActivityResult, which runs after this handler returns,
		// so setting it before or after launching the camera has the same effect.
		case R.id.id_ibtn_pic_1:
			click_1_or_2 = true;
			startTakePhoto(PIC_1_name);
			break;
		case R.id.id_ibtn_pic_2:
			startTakePhoto(PIC_2_name);
			click_1_or_2 = false;
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a photo has been requested; onRestoreInstanceState reads the same
		// "picuri" key.
		if (origUri != null) {
			outState.putString("picuri", origUri.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String picuri = savedInstanceState.getString("picuri");
		if (picuri != null) {
			origUri = Uri.parse(picuri);
		}
	}

	/**
	 * Reads the image twice. The first pass reads only the bounds, then picks a power-of-two
	 * sample size. For example, with 1000x800 and minSize 100, halving gives 500x400, 250x200 and
	 * 125x100, so scale reaches 8; the next step (62) falls below 100 and stops the loop, and the
	 * final halving yields 4, decoding about 250x200. A minSize of zero or less falls back to 70.
	 */
	public Bitmap decodeFile(File f, int minSize) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = (minSize > 0 ? minSize : 70);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Stepping back one power of two keeps the decoded image at least about twice the
			// required size on its smaller side.
			scale = scale >= 2 ? scale / 2 : scale;

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		switch (requestCode) { // 调用相机拍照
		case 101:
			// A cancelled capture or a lost origUri leaves both slots untouched.
			if (origUri != null && resultCode == RESULT_OK) {
				uri = origUri;
				File file = null;
				// Content URIs are resolved to a file through FileUtils, while file URIs map
				// directly to their path.
				if (uri.getScheme().equals("content")) {
					file = FileUtils.uri2File(mContext, uri);
				} else if (uri.getScheme().equals("file")) {
					file = new File(uri.getPath());
				}
				// 创建一个日期格式：
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				// 用当前时间合成文件名
				String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";
				// 生成图片文件名

				File outPath = new File(file.getParent(), fileName);
				try {
					// A fresh timestamped thumbnail is written next to the camera file. If that
					// fails the slot is not assigned, so comfirm keeps asking for both photos.
					ImageUtils.createImageThumbnail(mContext, file.getPath(), outPath.getPath(), 600, 80);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				if (click_1_or_2) {
					file_pic_1 = outPath;
					// The preview loads the full camera image from its URI, while the slot keeps
					// the thumbnail that will be uploaded.
					ImageLoader.getInstance().displayImage(uri.toString(), ibtn_image_1);
					ibtn_image_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					file_pic_2 = outPath;
					ImageLoader.getInstance().displayImage(uri.toString(), ibtn_image_2);
					ibtn_image_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 1:1 result scaled to 300x300 pixels and returned in
		// the result data, under request code 102.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection

		System.out.println("22================");
		startActivityForResult(intent, 102);
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.id_ibtn_pic_1:
			showPic(0);
			break;
		case R.id.id_ibtn_pic_2:
			showPic(1);
			break;
		}
		// Returning false leaves the long press unconsumed, so the framework still treats the
		// release as a click.
		return false;
	}

	/**
	 * 上传取件订单
	 * 
	 * @param v
	 */
	public void comfirm(View v) {

		// Both slots must hold a thumbnail, and each is set only after a successful capture and
		// shrink.
		if (file_pic_1 == null || file_pic_2 == null) {
			ToastUtils.showMessage(mContext, "请上传两张物品照片");
			return;
		}

		// A TreeMap keeps the keys in sorted order for the signing helper. The two files are added
		// after signing, so they are not part of the signed map.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("orderId", order.getId());
		map.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
		requestParams.addBodyParameter("imageUrl_1", file_pic_1);
		requestParams.addBodyParameter("imageUrl_2", file_pic_2);

		// The ProgressDialog is created in onStart and dismissed in onFinish, so onStart must run
		// before onFinish for the dismissal to work.
		HttpUtil.post("http://www.express-api.example:6161/Arrive/orderController/uploadOrderImage", requestParams, new RequestCallBack<String>() {
			private ProgressDialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = UIHelper.showHandleDialog(mContext);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					// A state of 0 is the only success path. The response_data_key field holds the
					// updated order as JSON, and it replaces the field before being passed on. Any
					// other state, or unparsable JSON, falls through to the failure toast.
					if (state == 0) {
						ToastUtils.showMessage(mContext, "提交成功");
						Intent intent = new Intent(mContext, AC_OrderDetail_daiqianshou.class);
						order = new Gson().fromJson(jsonObject.getString("response_data_key"), Order.class);
						intent.putExtra("order", order);
						intent.putExtra("orderId", order.getId());
						startActivity(intent);
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.showMessage(mContext, "提交失败");
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				System.out.println(msg);
				ToastUtils.showMessage(mContext, msg + "提交失败");
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void ItemOnClick(View v) {
		super.ItemOnClick(v);
		// The dialog body comes from the pending-acceptance screen's helper. Confirming hands the
		// order to UIHelper's cancel flow, while the negative button just closes the dialog.
		new AlertDialog.Builder(this).setTitle("取消订单").setMessage(AC_OrderDetail_daijiedan.showContent(order))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIHelper.showCancelOrder(mContext, order);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The cancel menu item is added only for a logged-in user whose account is the order's
		// booker; everyone else gets the parent's menu.
		if (!UserManager.isLogin())
			super.onCreateOptionsMenu(menu);
		else if (order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
			getMenuInflater().inflate(R.menu.menu_main, menu);
			ActionBarUtil.initMenuItem(menu, R.id.item1, this, "取消", false).setTextColor(Color.WHITE);
		} else
			super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * The viewer index is a position in the list of photos that exist on disk, not the slot
	 * number. For example, if slot 1 is empty and value is 1, slot 2's photo becomes entry 0 and
	 * index is 0. If the requested slot has no file, index stays -1 and no viewer opens.
	 */
	private void showPic(int value) {
		uris.clear();
		int index = -1;
		if (file_pic_1 != null && file_pic_1.exists()) {
			Log.e("xxx", file_pic_1.getPath());
			if (value == 0) index = uris.size();
			uris.add(Uri.fromFile(file_pic_1).toString());
		}
		if (file_pic_2 != null && file_pic_2.exists()) {
			Log.e("xxx", file_pic_2.getPath());
			if (value == 1) index = uris.size();
			uris.add(Uri.fromFile(file_pic_2).toString());
		}
		if (index >= 0) {
			UIHelper.showBigPic(this, uris, index);
		}
	}

	/**
	 * Orders paid by the other party, or by the user in offline cash, go to the payment mode
	 * screen; all other orders go to the awaiting-signature screen, which also receives the order
	 * id.
	 */
	private void PayMode() {
		if (order.getPayType() == PayType.IT_PAY || (order.getPayType() == PayType.ME_PAY && order.getPayWay() == PayWay.PAY_OFFLINE_CASH)) {
			TradeRecord tradeRecord = order.getTradeRecord();
			// This screen closes behind the payment screen only when a trade record exists and its
			// status is not PROCESSED_FAILURE; otherwise the payment screen opens on top and this
			// one stays.
			if (tradeRecord != null && (tradeRecord == null || (tradeRecord.getStatus() != TradeRecordStatus.PROCESSED_FAILURE))) {

				// 直接进入支付方式
				if (tradeRecord == null || tradeRecord != null) {
					ToastUtils.showMessage(this, "2");
					Intent intent = new Intent(mContext, AC_Payment_Mode.class);
					intent.putExtra("order", order);
					startActivity(intent);
					finish();
				}
			} else  {
				ToastUtils.showMessage(this, "1");
				Intent intent = new Intent(mContext, AC_Payment_Mode.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}

		} else {
			ToastUtils.showMessage(this, "3");
			Intent intent = new Intent(mContext, AC_OrderDetail_daiqianshou.class);
			intent.putExtra("order", order);
			intent.putExtra("orderId", order.getId());
			startActivity(intent);
			finish();
		}
	}
}
