/*
 * Builds an account page view from the ac_mine layout for a host Activity: avatar, nickname, role
 * label, balance, a seven-row settings list and shortcut panels that open other screens through
 * UIHelper. The constructor wires every view and click handler once, and loadData refreshes the
 * header from UserManager and, when logged in, requests the balance over HTTP. Changing the avatar
 * runs as a chain of activity results: a gallery pick (102) or camera shot (101) goes to a crop
 * (100), whose output file is then uploaded. Those requests are started on mContext, so the host
 * Activity has to pass its onActivityResult calls to this object for the chain to continue.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.CommonAdapter;
import com.syterio.cityexpress.adapter.ViewHolder;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.ac.AC_Balance;
import com.syterio.cityexpress.ui.ac.Ac_Order_History;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ImageUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.widget.RoundImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineView implements View.OnClickListener {
	private View view;

	private Activity mContext;

	private RoundImageView iv_title_img;

	private TextView mTextViewAccount;

	private ListView listView;

	/**
	 * Rows for the settings list, each a map with an Integer drawable id under "icon" and a String
	 * label under "text".
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	private LinearLayout linearLayoutBalance; 
	
	private TextView mineBalance;
	
	/**
	 * Balance text from the last successful loadBalance; it stays null until a balance request
	 * succeeds and is passed on to AC_Balance.
	 */
	private String balance;
	
	private TextView TextViewRole;
	
	private TextView mTextViewIntegral;	

	private LinearLayout id_llayout_fd;

	private LinearLayout id_llayout_jd_history;

	private LinearLayout id_llayout_feedback;

	private LinearLayout id_llayout_question;
	
	private ImageView mImageViewPersonal;
	
	private ScrollView scrollView;

	/**
	 * Width and height, in pixels, asked of the crop activity for the square avatar.
	 */
	private static final int CROP = 200;

	private String avatarPath;

	/**
	 * File URI the camera is told to write to; the 101 result is cropped from this value rather
	 * than from the returned intent.
	 */
	private Uri origUri;

	/**
	 * Crop output location set by getUploadTempFile; protraitFile below points at the same file
	 * and is what uploadAvatar sends.
	 */
	private Uri cropUri;

	private File protraitFile;
	
	
	public MineView(final Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(context).inflate(R.layout.ac_mine, null);

		iv_title_img = (RoundImageView) findViewById(R.id.id_iv_title_img);
		mTextViewAccount = (TextView) findViewById(R.id.TextViewAccount);
		listView = (ListView) findViewById(R.id.id_lv_setting);
		linearLayoutBalance = (LinearLayout) findViewById(R.id.linearLayoutBalance);
		mineBalance = (TextView) findViewById(R.id.mineBalance);
		TextViewRole = (TextView) findViewById(R.id.TextViewRole);
		// The guest label is kept unless a logged-in user with an account exists; any role other
		// than PERSONAL gets the ordinary-user label.
		String role = "游客";
		if(UserManager.isLogin()&&UserManager.getUserInfo()!=null&&UserManager.getUserInfo().getAccount()!=null){
			RoleType roleType = UserManager.getUserInfo().getAccount().getRoleType();
			if(roleType == RoleType.PERSONAL){
				role = "快递人";
			}else{
				role = "普通用户";
			}
		}
		TextViewRole.setText(role);
		mTextViewIntegral = (TextView) findViewById(R.id.TextViewIntegral);
		id_llayout_fd = (LinearLayout) findViewById(R.id.id_llayout_fd);
		id_llayout_jd_history = (LinearLayout) findViewById(R.id.id_llayout_jd_history);

		id_llayout_feedback = (LinearLayout) findViewById(R.id.id_llayout_feedback);
		id_llayout_question = (LinearLayout) findViewById(R.id.id_llayout_question);

		mImageViewPersonal = (ImageView) findViewById(R.id.imageView);

		iv_title_img.setOnClickListener(this);

		id_llayout_fd.setOnClickListener(this);
		id_llayout_jd_history.setOnClickListener(this);
		
		id_llayout_feedback.setOnClickListener(this);
		id_llayout_question.setOnClickListener(this);

		linearLayoutBalance.setOnClickListener(this);
		mImageViewPersonal.setOnClickListener(this);
		
		// initData has to fill the list before the adapter is built over it; a second call would
		// append seven more rows.
		initData();
		listView.setAdapter(new ListViewAdapter(context, data,
				R.layout.item_lv_mine_setting));
		
		//去掉listview焦点,禁止scrollview滑动到底部
		scrollView = (ScrollView) findViewById(R.id.id_sv_parent);
		// This runs on every layout change of the root view, not only the first, so the parent
		// scroll view is sent back to the top each time layout changes.
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				scrollView.scrollTo(0, 0);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 first checks login; a user whose role index and verify status index are
				// both 1 only gets a toast, anyone else has their audit state fetched and the
				// reply picks the next screen.
				if (position==0) {
					if(UIHelper.checkLogin(mContext)){
						User user = UserManager.getUserInfo();
						if(user.getAccount().getRoleType().getIndex() == 1&&user.getAccount().getVerifyStatus().getIndex() == 1){
							ToastUtils.showMessage(context, "您已经是快递人了");
							return;
						}
						// TreeMap keeps the parameters sorted by key, so getRequestParamsSign
						// always receives them in the same order.
						Map<String, String> paramsMap = new TreeMap<String, String>();
						paramsMap.put("accountId", user.getAccount().getId());
						paramsMap.put("accessToken", user.getToken());
						RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
						HttpUtil.post("http://www.courier-service.example:6161/Arrive/accountController/auditDriverState", requestParams, new RequestCallBack<String>() {
							private ProgressDialog dialog;
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								String json = responseInfo.result;
								JSONObject object = null;
								// A reply that is not valid JSON ends the callback with no message
								// to the user.
								try {
									object = new JSONObject(json);
								} catch (Exception e1) {
									
									return;
								}
								try {
									int state = object.getInt("state");
									// States 552 and 553 both open the wait screen, unknown states
									// do nothing, and a missing state key is caught below and
									// ignored.
									switch (state) {
									case 546:   //未填写信息
										UIHelper.showApplyCourierTech(mContext);
										break;
									case 552:
										UIHelper.showApplyCourierWait(mContext);
										break;
									case 553:   //申请中
										UIHelper.showApplyCourierWait(mContext);
										break;
									case 554:   //审核失败
										ToastUtils.showMessageLong(mContext, "审核失败，请重新填写资料进行申请！");
										UIHelper.showApplyCourier(mContext);
										break;
									default:
										break;
									}
								} catch (Exception e) {
									
								}
								
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
							
							public void onFinish() {
								
								
							}
						});
					}
				}
				// Position 0 matches no case here; positions 1 to 6 follow the row order built in
				// initData.
				switch (position) {
				case 1:
					UIHelper.showCoupons(mContext);
					break;
				case 2:
					UIHelper.showInvite(mContext);
					break;
				case 3:
					UIHelper.showAddress(mContext);
					break;
				case 4:
					UIHelper.showPrice(mContext);
					break;
				case 5:
					UIHelper.showInvoice(mContext);
					break;
				case 6:
					UIHelper.showSetting(mContext);
					break;
				}
			}
		});
	}

	public View getView() {
		return view;
	}
	
	/**
	 * Adds seven rows in a fixed order: apply, coupons, invite, addresses, price table, invoice,
	 * settings; the positions in the item listener depend on this order.
	 */
	public void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.sqkdr);
		map.put("text", "申请成为快递人");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.coupons);
		map.put("text", "优惠券");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.invite);
		map.put("text", "邀请有奖");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.address);
		map.put("text", "常用地址");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.price_table);
		map.put("text", "价格表");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.receipt);
		map.put("text", "发票");
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.mipmap.setting);
		map.put("text", "设置");
		data.add(map);
	}
	
	/**
	 * Looks ids up inside the inflated root, not in the Activity's content view.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	private class ListViewAdapter extends CommonAdapter<Map<String, Object>> {
		public ListViewAdapter(Context context, List<Map<String, Object>> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, Map<String, Object> item) {
			// Each row map must hold an Integer under "icon" and a String under "text", or these
			// casts throw.
			int id = (Integer) item.get("icon");
			ImageView iv = holder.getView(R.id.id_iv_icon);
			TextView tv = holder.getView(R.id.id_tv_content);
			iv.setImageResource(id);
			tv.setText((String) item.get("text"));
		}
	}

	
	/**
	 * Logged in: avatar from the headImg URL or the default image, nickname, role label, then a
	 * balance request. Logged out: guest label, login prompt and default avatar, while the balance
	 * text keeps whatever it last showed.
	 */
	public void loadData() {
		if(UserManager.isLogin()){
			User userInfo = UserManager.getUserInfo();
			if(!StringUtils.isEmpty(userInfo.getHeadImg())){
				ImageLoader.getInstance().displayImage(userInfo.getHeadImg(), iv_title_img);
			} else{
				iv_title_img.setImageResource(R.mipmap.user_defult_avatar);
			}

			mTextViewAccount.setText(userInfo.getAccount().getNickname());
			String role = "游客";
			if(UserManager.isLogin()&&UserManager.getUserInfo()!=null&&UserManager.getUserInfo().getAccount()!=null){
				RoleType roleType = UserManager.getUserInfo().getAccount().getRoleType();
				if(roleType == RoleType.PERSONAL){
					role = "快递人";
				}else{
					role = "普通用户";
				}
			}
			TextViewRole.setText(role);
			
			loadBalance();   //更新余额
			
		} else{
			String role = "游客";
			TextViewRole.setText(role);
			mTextViewAccount.setText("请登录");
			iv_title_img.setImageResource(R.mipmap.user_defult_avatar);
		}
	}

	/**
	 * 加载余额
	 */
	public void loadBalance(){
		// Sends accountId and accessToken as plain GET parameters, unlike the signed POSTs in this
		// class; it reads the cached user directly, so it needs a logged-in user.
		Map<String, String> map = new TreeMap<String, String>();
		
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("accessToken", UserManager.getUserInfo().getToken());
		
		RequestParams requestParams = HttpUtil.getRequestParams(map);
		HttpUtil.get("http://www.courier-service.example:6161/Arrive/balanceController/getBalance", requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					Log.i("info", "Minestate="+state);
					String response_data_key;
					// Only when Constant.checkStatus accepts the state is response_data_key read,
					// shown with two decimals through SystemTool.formatMoney and stored on the
					// cached account.
					if (Constant.checkStatus(mContext, state)) {
						response_data_key = jsonObject.getString("response_data_key");
						
						Gson gson = new Gson();
						// Gson reads the field text as a JSON string value, so balance ends up as
						// text rather than a number.
						Type type = new TypeToken<String>() {
						}.getType();
						
						balance = gson.fromJson(response_data_key, type);
						Log.i("info", "balance="+balance);
						mineBalance.setText(SystemTool.formatMoney(balance, 2));
						UserManager.getUserInfo().getAccount().setBalance(balance);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
			public void onFinish() {
				
			};
		});
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Both avatar views open the profile; balance, orders, order history and feedback first
		// pass UIHelper.checkLogin, while the question page opens without it.
		switch (v.getId()) {
		case R.id.id_iv_title_img:
			if(UIHelper.checkLogin(mContext)){
				UIHelper.showMyProfile(mContext);
			}
			break;
		case R.id.imageView:
			if (UIHelper.checkLogin(mContext)) {
				UIHelper.showMyProfile(mContext);
			}
			break;
		case R.id.linearLayoutBalance:
			if (UIHelper.checkLogin(mContext)) {
				Intent intent = new Intent(mContext,AC_Balance.class);
				// Passes the balance from the last successful loadBalance, or null if none has
				// succeeded yet.
				intent.putExtra("balance", this.balance);
				mContext.startActivity(intent);
			}
			break;
		case R.id.id_llayout_fd:
			if (UIHelper.checkLogin(mContext)) {
				UIHelper.showMyOrder(mContext, 0);
			}
			break;
		case R.id.id_llayout_jd_history:
			if (UIHelper.checkLogin(mContext)) {
				RoleType roleType = UserManager.getUserInfo().getAccount().getRoleType();
				// Role index 0 only gets a toast; any other index opens the order history.
				if(roleType.getIndex()==0){
					ToastUtils.showMessage(mContext, "你还不是快递员，快去申请吧");
				}else{
					mContext.startActivity(new Intent(mContext, Ac_Order_History.class));
				}
			}
			break;
		case R.id.id_llayout_question:
			UIHelper.showCommonQuestion(mContext);
			break;
		case R.id.id_llayout_feedback:
			if (UIHelper.checkLogin(mContext)) {
				UIHelper.showFeedback(mContext);
			}
			break;
		}
	}
	
	private void handleSelectPicture() {
		// The left button opens the gallery pick and the right button the camera; both results
		// come back through onActivityResult.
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
	
	/**
	 * 选择图片裁剪
	 */
	private void startImagePick() {
		Intent intent;
		// Below API 19 the chooser uses ACTION_GET_CONTENT, otherwise ACTION_PICK on external
		// media images; both use request 102, which onActivityResult sends on to cropping.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);/**
			* 取得相片后返回本画面
			*/
			intent.setType("image/*");
			mContext.startActivityForResult(Intent.createChooser(intent, "选择图片"),
					102);
   
		} else {
			intent = new Intent(Intent.ACTION_PICK,
		    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			mContext.startActivityForResult(Intent.createChooser(
		    intent, "选择图片"), 102);
		}
	}
	
	/**
	 * 拍照裁剪
	 */
	private void startTakePhoto() {
		Intent intent;
		// savePath stays empty unless external storage is mounted, and that empty value is what
		// the check below tests.
		String savePath = "";
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oschina/Camera/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		
		// 没有挂载SD卡，无法保存文件
		if (StringUtils.isEmpty(savePath)) {
			ToastUtils.showMessage(mContext, "无法保存照片，请检查SD卡是否挂载");
			return;			
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		// The name is built from the capture time to the second, so two photos taken within one
		// second get the same file name.
		String fileName = "osc_" + dateFormat.format(new Date()) + ".jpg";

		String filePath = savePath + fileName;
		
		File out = new File(filePath);
		Uri uri = Uri.fromFile(out);
		// Kept in a field because the camera writes to this file, and the 101 result is cropped
		// from it.
		origUri = uri;
		
		// The camera result arrives as request 101.
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		mContext.startActivityForResult(intent, 101);		
	}
	
	/**
	 * 生成裁剪后头像的保存路径
	 */
	private Uri getUploadTempFile(Uri uri) {
		// Returns null after a toast when storage is not mounted or uri is null; otherwise it
		// builds a time-stamped path that keeps the source extension, defaulting to jpg, and sets
		// avatarPath, protraitFile and cropUri on the way.
		Uri thecropUri = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showMessage(mContext, "无法保存上传的头像，请检查SD卡是否挂载");
			return thecropUri;
		} else if(uri == null) {
			ToastUtils.showMessage(mContext, "无法保存上传的头像.");
			return thecropUri;
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			// The non-standard path lookup is tried first; only when it yields an empty string is
			// getAbsoluteImagePath used.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			
			// 如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(mContext, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			
			ext = StringUtils.isEmpty(ext) ? "jpg" : ext;

			// 照片命名
			String cropFileName = "/city_" + dateFormat.format(new Date()) + "." + ext;

			// 裁剪头像的绝对路径
			String fileSavePath = FileUtils.getSaveFolder("ciyt").toString();
			avatarPath = fileSavePath + cropFileName;
			protraitFile = new File(avatarPath);
					
			cropUri = Uri.fromFile(protraitFile);
			thecropUri = cropUri;
		}
		return thecropUri;
	}
	
	private void startActionCrop(Uri data) {
		// Asks the system crop action for a square CROP by CROP image written to cropUri; the
		// result arrives as request 100.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		
		// This must run before EXTRA_OUTPUT is set, because it assigns cropUri and the
		// protraitFile that uploadAvatar later sends.
		cropUri = getUploadTempFile(data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",1);// 裁剪框比例
		intent.putExtra("aspectY",1);
		intent.putExtra("outputX",CROP);// 输出图片大小
		intent.putExtra("outputY",CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		mContext.startActivityForResult(intent,100);	
	}
	
	private void uploadAvatar() {
		// Signed account parameters go out together with protraitFile as the headImg part, so this
		// relies on the file that the preceding crop wrote.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		User user = UserManager.getUserInfo();
		paramsMap.put("accountId", user.getAccount().getId());
		paramsMap.put("accessToken", user.getToken());
		RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
		requestParams.addBodyParameter("headImg",protraitFile);
		
		HttpUtil.post("http://www.courier-service.example:6161/Arrive/accountController/userUploadHeadImg", requestParams, new RequestCallBack<String>() {
			private ProgressDialog dialog;
			
			// The progress dialog shown here is the one onFinish dismisses.
			public void onStart() {
				super.onStart();
				dialog = UIHelper.showHandleDialog(mContext);
				;
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Result<User> result = Result.parsResult(responseInfo.result,
						User.class);
				// On state 0 the returned user's pay password is masked, only its headImg is
				// copied into the cached user, and the new avatar is shown; any other state shows
				// the server's description.
				if(result.state==0){
					User user = result.t;
					if(user.getAccount().getPayPassword()!=null&&!user.getAccount().getPayPassword().isEmpty()){
						user.getAccount().setPayPassword("******");
					}
					UserManager.getUserInfo().setHeadImg(user.getHeadImg());
					ToastUtils.showMessage(mContext, "修改成功");
					ImageLoader.getInstance().displayImage(user.getHeadImg(), iv_title_img);
				} else{
					ToastUtils.showMessage(mContext, result.description);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(mContext, msg);
			}
			
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 处理选图、拍照和裁剪的返回结果
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            返回的数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so a cancelled crop uploads nothing.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		// Request codes form a chain: 102 and 101 lead to a crop, and the crop's 100 leads to the
		// upload.
		switch (requestCode) {
			case 102:
				startActionCrop(data.getData());// 选图后裁剪
				break;
			case 101:
				startActionCrop(origUri);// 拍照后裁剪
				break;
			case 100:
				uploadAvatar();
				break;
		}
	}
	
}
