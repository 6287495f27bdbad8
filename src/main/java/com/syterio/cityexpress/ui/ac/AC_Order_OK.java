/*
 * Confirms delivery of an order with a code sent to the receiver's phone. onCreate reads the order
 * id, receiver phone and two local image paths from the intent extras, then initView shows the
 * phone in a hint and requests a code at once; the send button stays disabled while a 60-second
 * MyCountdown runs. Pressing Next runs affirmOrder, which posts the order id, token and entered
 * code, built by HttpUtil.getRequestParamsSign, plus both image files; state 0 finishes with
 * result code 12, any other outcome shows a failure toast.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

@ContentView(R.layout.ac_order_ok)
public class AC_Order_OK extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.EditTextCode)
	private EditText EditTextCode;
	@ViewInject(R.id.ButtonNext)
	private Button mButtonNext;
	@ViewInject(R.id.ButtonCaptchaSend)
	private Button mButtonCaptchaSend;
	@ViewInject(R.id.TextViewTip)
	private TextView TextViewTip;
	/**
	 * Created once in onCreate, restarted by every sendSMS() call and cancelled in onDestroy().
	 */
	private MyCountdown mc;
	private String orderId;// 订单id
	/**
	 * The same number is used as the SMS target and in the tip text.
	 */
	private String receiverContactTel;
	/**
	 * Local file paths from the extras; affirmOrder turns them into File objects for upload.
	 */
	private String imageUrlPath1;// 收获图片
	private String imageUrlPath2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 60 000 ms in total with a tick every 1 000 ms, so the button label counts down once per
		// second.
		mc = new MyCountdown(60 * 1000, 1000);
		 Bundle mBundle = getIntent().getExtras();
		 if (mBundle != null) {
			 orderId = mBundle.getString("orderId");
			 receiverContactTel = mBundle.getString("receiverContactTel");
			 imageUrlPath1 = mBundle.getString("imageUrl_1");
			 imageUrlPath2 = mBundle.getString("imageUrl_2");
		 }else{
			 finish();
		 }
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is destroyed.
		mc.cancel();
	}

	private void initView() {
		TextViewTip.setText(String.format(
				"我们已经将手机号码发送到%s上了，请询问机主获取验证码", receiverContactTel));
		mButtonCaptchaSend.setOnClickListener(this);
		mButtonNext.setOnClickListener(this);
		// A code is requested as soon as the screen opens, without waiting for a tap.
		sendSMS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonCaptchaSend:
			sendSMS();
			break;
		case R.id.ButtonNext:
			affirmOrder();
			break;

		default:
			break;
		}
	}

	/**
	 * 确认订单
	 */
	private void affirmOrder() {
		final String accessToken = UserManager.getUserInfo().getToken();
		// The File objects are built before the code check, so they exist even when the request is
		// not sent.
		File imageUrl_1 = new File(imageUrlPath1);
		File imageUrl_2 = new File(imageUrlPath2);
		String captcha = EditTextCode.getText().toString();
		// An empty code only shows a toast; no request is made.
		if (StringUtils.isEmpty(captcha)){
			ToastUtils.showMessage(mContext, "验证码不能为空");
		}else{
			Map<String, String>  paramsMap=new TreeMap<String,String>();
			paramsMap.put("orderId", orderId);//订单ID
			paramsMap.put("accessToken", accessToken);
			paramsMap.put("captcha",captcha);//收货人验证码
			RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
			requestParams.addBodyParameter("imageUrl_1", imageUrl_1);
			requestParams.addBodyParameter("imageUrl_2", imageUrl_2);
			
			HttpUtil.post("http://www.backend.example:6161/Arrive/orderController/affirmOrder", requestParams,
					new RequestCallBack<String>() {
						// Each request gets its own dialog, shown in onStart and dismissed in
						// onFinish.
						private ProgressDialog dialog;
						@Override
						public void onStart() {
							super.onStart();
							dialog = UIHelper.showHandleDialog(mContext);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Result result;
							try {
								result = Result.parsResult(responseInfo.result);
								Log.i("info","responseInfo.result=" + responseInfo.result);
								// Only state 0 counts as success; any other state shows the
								// server's description in the toast.
								if  (result.state == 0){
									ToastUtils.showMessage(mContext, "提交成功");
									// Result code 12 tells the calling activity that confirmation
									// succeeded before this screen closes.
									setResult(12);
									finish();
								}else{
									ToastUtils.showMessage(mContext,"提交失败:"+result.description);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showMessage(mContext, "提交失败");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showMessage(mContext, "提交失败:"+msg);
						}

						@Override
						public void onFinish() {
							dialog.dismiss();
						}
					});
		}
	}

	private void sendSMS() {
		SMSSDK.getVerificationCode("86", receiverContactTel);
		// The button is disabled before the timer starts, so no further code can be requested
		// until MyCountdown.onFinish re-enables it.
		mButtonCaptchaSend.setEnabled(false);
		mc.start();
	}

	/**
	 * 重新发送
	 * 
	 */
	class MyCountdown extends CountDownTimer {

		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * When the 60 seconds run out, the button is relabelled and enabled again for a new
		 * request.
		 */
		@Override
		public void onFinish() {
			mButtonCaptchaSend.setText("重新发送");
			mButtonCaptchaSend.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the milliseconds, e.g. 45 300 ms left / 1000 = 45, shown as
			// 45s.
			mButtonCaptchaSend.setText("倒计时：" + millisUntilFinished
					/ 1000 + "s");
		}

	}
}
