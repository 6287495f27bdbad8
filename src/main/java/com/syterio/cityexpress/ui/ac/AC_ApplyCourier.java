/*
 * Collects a courier applicant's details and three photos, checks them, and uploads them as one
 * signed multipart POST. onClick sends taps to the region and vehicle pickers (results return
 * under codes 10001/10002), or records in choice which photo slot is being filled and opens the
 * source dialog, which starts the gallery (code 102) or the camera (code 101, target kept in
 * origUri). onActivityResult turns the returned image into a File, writes a compressed copy, shows
 * it and stores it in the field for the current choice. apply() needs region, name, ID number,
 * emergency contact, contact phone and all three photo files before it posts. On success it marks
 * the cached account UN_VERIFY, saves it, opens the wait screen and finishes.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.syterio.cityexpress.bean.Account;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.VerifyStatus;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.PicturesDialog;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ImageUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 快递人申请界面: 
 * 个人: 个人上传资料
 *
 */
@ContentView(R.layout.ac_apply_courier)
public class AC_ApplyCourier extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.EditTextTrueName)
	private EditText mEditTextTrueName;
	@ViewInject(R.id.RelativeLayoutQuanshen)
	private RelativeLayout mRelativeLayoutQuanshen;
	@ViewInject(R.id.RelativeLayoutZhengmian)
	private RelativeLayout mRelativeLayoutZhengmian;
	@ViewInject(R.id.RelativeLayoutBeimian)
	private RelativeLayout mRelativeLayoutBeimian;
	@ViewInject(R.id.ImageViewZhengmian)
	private ImageView mImageViewZhengmian;
	@ViewInject(R.id.ImageViewBeimian)
	private ImageView mImageViewBeimian;
	@ViewInject(R.id.ImageViewQuanshen)
	private ImageView mImageViewQuanshen;
	@ViewInject(R.id.ImageViewArea)
	private ImageView mImageViewArea;
	/**
	 * Filled from the "city" extra returned by AC_ChooseRegion; taps on this view or on
	 * ImageViewArea open that chooser.
	 */
	@ViewInject(R.id.TextViewArea)
	private TextView mEditViewArea;
	@ViewInject(R.id.buttonApply)
	private Button mbuttonApply;
	/**
	 * Filled from the "xueli" extra returned by AC_ChooseEducation, then sent as the driver's
	 * vehicle value; apply does not require it.
	 */
	@ViewInject(R.id.EditViewVehicle)
	private TextView mEditViewVehicle;
	@ViewInject(R.id.ImageViewVehicle)
	private ImageView mImageViewVehicle;
	@ViewInject(R.id.EditTextIdCode)
	private EditText mEditTextIdCode;
	@ViewInject(R.id.EditTextCompanyName)
	private EditText mEditTextCompanyName;
	@ViewInject(R.id.EditTextContactTel)
	private EditText mEditTextContactTel;
	/**
	 * Optional invite account; when non-empty, apply nests it inside a second Driver set on the
	 * applicant.
	 */
	@ViewInject(R.id.EditTextYaoqing)
	private EditText mEditTextYaoqing;
	@ViewInject(R.id.ImageViewWorkPicture)
	private ImageView mImageViewWorkPicture;
	
	/**
	 * Created in the upload's onStart and dismissed in its onFinish.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Request codes for the two picker activities; the gallery and camera use the literal codes
	 * 102 and 101.
	 */
	private static final int REQUEST_CODE_AREA = 10001;
	private static final int REQUEST_CODE_EDUCATION = 10002;
	
	
	/**
	 * Photo slot the next image result goes to: 1 is the full-body photo, 2 the ID front, 3 the ID
	 * back. It is set before the picker opens and keeps its last value afterwards.
	 */
	private int choice;
	/**
	 * These three stay null until a photo for that slot is picked; apply refuses to send while any
	 * of them is null.
	 */
	private File personalImg;
	private File personalFrontImg;
	private File personalContrarytImg;
	/**
	 * The camera result intent is not read for the image, so the output Uri handed to the camera
	 * is kept here and used when code 101 returns.
	 */
	private Uri origUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtil.init(this, R.mipmap.arrow_back, "申请成为快递人", false);
		// Views are injected here, so initView must run after this line or its listeners would
		// attach to null fields.
		ViewUtils.inject(this);
		initView();
	}


	private void initView() {
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mImageViewWorkPicture.setOnClickListener(this);
		mEditViewArea.setOnClickListener(this);
		mImageViewArea.setOnClickListener(this);
		mRelativeLayoutQuanshen.setOnClickListener(this);
		mRelativeLayoutZhengmian.setOnClickListener(this);
		mRelativeLayoutBeimian.setOnClickListener(this);
		mImageViewVehicle.setOnClickListener(this);
		mbuttonApply.setOnClickListener(this);
	}
	
	
	@Override
	public void homeOnClick(View v) {
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextViewArea:
		case R.id.ImageViewArea:
			Intent intent = new Intent(mContext, AC_ChooseRegion.class);
			startActivityForResult(intent, REQUEST_CODE_AREA);
			break;
		case R.id.RelativeLayoutQuanshen:
			// Each photo row records its slot before the dialog opens, so a later result from the
			// gallery or camera is routed by this value.
			choice = 1;
			this.handleSelectPicture();
			break;
		case R.id.RelativeLayoutZhengmian:
			choice = 2;
			this.handleSelectPicture();
			break;
		case R.id.RelativeLayoutBeimian:
			choice = 3;
			this.handleSelectPicture();
			break;
		case R.id.ImageViewVehicle:
			Intent intent2 = new Intent(mContext, AC_ChooseEducation.class);
			startActivityForResult(intent2, REQUEST_CODE_EDUCATION);
			break;
		case R.id.buttonApply:
			this.apply();
			break;
		}
	}
	
	/**
	 * Asks whether the image comes from the gallery (left button) or the camera (right button);
	 * both paths end in onActivityResult.
	 */
	private void handleSelectPicture() {
		// 选择图片来源: 相册或拍照
		PicturesDialog mPicturesDialog = new PicturesDialog(mContext, new DialogClickListener() {
			@Override
			public void onLeftClick(Dialog dialog) {
				startImagePick();
				dialog.dismiss();
			}
			@Override
			public void onRightClick(Dialog dialog) {
				dialog.dismiss();
				startTakePhoto();
			}
		});
		mPicturesDialog.setTitle("选择图片");
		mPicturesDialog.show();
	}
	
	
	// 选择图片
  	private void startImagePick() {
		// Below API 19 the image is picked through GET_CONTENT, and from API 19 through
		// ACTION_PICK on external images. Both return under code 102 and are read with
		// data.getData().
		if (Build.VERSION.SDK_INT < 19) {
			Intent localIntent = new Intent();
			localIntent.setAction("android.intent.action.GET_CONTENT");
			localIntent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(localIntent, "选择图片"), 102);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(
					Intent.createChooser(intent, "选择图片"), 102);
		}
	}

	// 拍照
	private void startTakePhoto() {
		// savePath stays empty when external storage is not mounted. The check below then shows a
		// toast and returns before the camera starts, leaving origUri unchanged.
		String savePath = "";
		// 判断SD卡是否挂载
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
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
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// The name is "city_" plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg", so two photos
		// taken in the same second get the same name.
		String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";
		File out = new File(savePath, fileName);
		Uri uri = Uri.fromFile(out);
		origUri = uri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, which is why origUri is
		// read on return.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 101);
	}
	
	/**
	 * 发送申请
	 */
	private void apply() {
		Driver driver = new Driver();
		driver.setAccount(UserManager.getUserInfo().getAccount());
		driver.setAddress(mEditViewArea.getText().toString());
		driver.setDriverName(mEditTextTrueName.getText().toString());
		// The ID number is not stored on the Driver; it is sent as its own "idCode" parameter.
		String idCode = mEditTextIdCode.getText().toString();
		driver.setCompanyName(mEditTextCompanyName.getText().toString());
		driver.setContactTel(mEditTextContactTel.getText().toString());
		
		String yaoqingStr = mEditTextYaoqing.getText().toString();
		if (!StringUtils.isEmpty(yaoqingStr)) {
			Account yaoqingAccount = new Account();
			yaoqingAccount.setAccount(yaoqingStr);
			Driver yaoqingDriver = new Driver();
			yaoqingDriver.setAccount(yaoqingAccount);
			driver.setDirver(yaoqingDriver);
		}
		
		driver.setVehicle(mEditViewVehicle.getText().toString());
		// Checks run in this order, and the first empty value shows its toast and stops the send.
		// Vehicle and invite code are never checked.
		if (StringUtils.isEmpty(driver.getAddress())) {
			ToastUtils.showMessage(mContext, "地区不能为空");
		} else if (StringUtils.isEmpty(driver.getDriverName())) {
			ToastUtils.showMessage(mContext, "名字不能为空");
		} else if (StringUtils.isEmpty(idCode)) {
			ToastUtils.showMessage(mContext, "身份证号码不能为空");
		} else if (StringUtils.isEmpty(driver.getCompanyName())) {
			ToastUtils.showMessage(mContext, "紧急联络人不能为空");
		} else if (StringUtils.isEmpty(driver.getContactTel())) {
			ToastUtils.showMessage(mContext, "紧急联络人号码不能为空");
		} else if (personalImg == null) {
			ToastUtils.showMessage(mContext, "手持证件证明照不能为空");
		} else if (personalFrontImg == null) {
			ToastUtils.showMessage(mContext, "二代身份证正面照不能为空");
		} else if (personalContrarytImg == null) {
			ToastUtils.showMessage(mContext, "二代身份证背面照不能为空");
		} else {
			// TreeMap iterates keys in ascending order ("driverJsonString", then "idCode") when
			// the map is handed to getRequestParamsSign.
			Map<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("driverJsonString", gson.toJson(driver));
			paramsMap.put("idCode", idCode);
			
			RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
			
			// The three photo files are added after the signed parameters are built, so they
			// travel as multipart body parts.
			requestParams.addBodyParameter("personalImg",personalImg);
			requestParams.addBodyParameter("personalFrontImg",personalFrontImg);
			requestParams.addBodyParameter("personalContrarytImg",personalContrarytImg);
			
			// Sets a 30,000 ms timeout on the client from HttpUtil.getClient() before the upload
			// starts.
			HttpUtil.getClient().configTimeout(1000 * 30);
			
			HttpUtil.post("http://server.example:6161/Arrive/accountController/personalRegisterDriver", requestParams, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					ToastUtils.showMessage(AC_ApplyCourier.this, "start");
					dialog = UIHelper.showHandleDialog(mContext);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ToastUtils.showMessage(AC_ApplyCourier.this, "success");
					String json = responseInfo.result;
					Log.i("info", "json="+json);
					try {
						JSONObject jo = new JSONObject(json);
						int state = jo.getInt("state");
						ToastUtils.showMessage(AC_ApplyCourier.this, "state="+state);
						// AC_ApplyCourierWait sums the role index and the verify index and treats
						// 0 as waiting. Setting the verify index to 0 and saving the user leads
						// that screen to show the pending state.
						if (Constant.checkStatus(mContext, state)) {
							
							User userInfo = UserManager.getUserInfo();
							VerifyStatus verifyStatus = userInfo.getAccount().getVerifyStatus();
							verifyStatus.setIndex(0);
							verifyStatus.setName("UN_VERIFY");
							// 设置一个假的支付密码
							userInfo.getAccount().setPayPassword("******");
							UserManager.saveUser(mContext, userInfo);
							// 跳到等待界面
							UIHelper.showApplyCourierWait(mContext);
							ToastUtils.showMessage(mContext, "已提交申请");
							finish();
						} else {
							// 申请没有通过
							mbuttonApply.setClickable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showMessage(mContext, "申请提交失败，请检查网络后重试");
				}
				@Override
				public void onFinish() {
					// Runs after success or failure and closes the dialog opened in onStart.
					dialog.dismiss();
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// 设置右上角的图标
		ImageView iv_msg = ActionBarUtil.initMenuItem(menu, R.id.item1, this, R.mipmap.msg, false);
		// 隐藏消息图标
		iv_msg.setVisibility(View.INVISIBLE);
		// The message icon from menu_main is hidden and disabled on this screen.
		iv_msg.setEnabled(false);
		return true;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so earlier picks and text stay as they were.
		if (resultCode == RESULT_OK) {
			Uri uri = null;
			switch (requestCode) {
			// Region and vehicle results return early, so the image handling below only runs for
			// codes 101 and 102.
			case REQUEST_CODE_AREA:
				String city = data.getStringExtra("city");
				mEditViewArea.setText(city);
				return;
			case REQUEST_CODE_EDUCATION:
				String xueli = data.getStringExtra("xueli");
				mEditViewVehicle.setText(xueli);
				return;
			case 101:
				uri = origUri;// 获取照相返回的图片
				break;
			case 102:
				uri = data.getData();// 获取选择的图片
				break;
			}
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.getDefault());
			String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";
			File img = null;
			// A content Uri is resolved to a File by FileUtils.uri2File, and a file Uri is used
			// directly by its path.
			if (uri.getScheme().equals("content")) {
				img = FileUtils.uri2File(mContext, uri);
			} else if (uri.getScheme().equals("file")) {
				img = new File(uri.getPath());
			}
			// The compressed copy goes into the source image's folder under a fresh timestamped
			// name.
			File outPath = new File(img.getParent(), fileName);

			// 根据不同的图片显示在不同的位置
			switch (choice) {
			case 1:// 全身照
				ImageLoader.getInstance().displayImage(uri.toString(),
						mImageViewQuanshen);
				try {
					// Writes a compressed copy using the arguments 600 and 80. On IOException
					// outPath falls back to the original image, so the slot is filled either way.
					ImageUtils.createImageThumbnail(mContext, img.getPath(),
							outPath.getPath(), 600, 80);
				} catch (IOException e) {
					e.printStackTrace();
					outPath = img;
				}
				// A new File is built from the chosen path and kept for upload in apply.
				personalImg = new File(outPath.getPath());
				break;
			case 2:// 身份证正面照
				ImageLoader.getInstance().displayImage(uri.toString(),
						mImageViewZhengmian);
				// 压缩图片
				try {
					ImageUtils.createImageThumbnail(mContext, img.getPath(),
							outPath.getPath(), 600, 80);
				} catch (IOException e) {
					e.printStackTrace();
					outPath = img;
				}
				personalFrontImg = new File(outPath.getPath());
				break;
			case 3:// 身份证背面照
				ImageLoader.getInstance().displayImage(uri.toString(),
						mImageViewBeimian);
				try {
					ImageUtils.createImageThumbnail(mContext, img.getPath(),
							outPath.getPath(), 600, 80);
				} catch (IOException e) {
					e.printStackTrace();
					outPath = img;
				}
				personalContrarytImg = new File(outPath.getPath());
				break;
			}
		}
	}
	
}
