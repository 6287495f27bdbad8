/*
 * Lets the signed-in user set a payment password after getting an SMS verification code. The
 * captcha button asks SMSSDK for a code with country code 86 and starts a 60-second countdown that
 * disables the button and relabels it each second until it is enabled again. The next button
 * checks that the phone and code fields are not empty, then opens two PasswordDialog prompts one
 * after the other. Only matching entries reach userSetPayPassword, which posts the MD5 of the
 * password with the captcha, account id and access token through HttpUtil.getRequestParamsSign. A
 * response state of 0 marks the cached account as having a pay password.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.PasswordDialog;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心->设置支付密码
 */
@ContentView(R.layout.ac_setting_withdrawal_password)
public class AC_Withdrawal_Password extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.ButtonNext)
	private Button mButtonNext;
	@ViewInject(R.id.EditTextPhoneNumber)
	private EditText mEditTextPhoneNumber;
	@ViewInject(R.id.EditTextCode)
	private EditText mEditTextCode;
	@ViewInject(R.id.ButtonCaptchaCode)
	private Button mButtonCaptchaCode;
	
	//倒计时
	private MyCountdown mc;
	
	/**
	 * Holds copies of the two field texts; onClick reads both again before each use, so the values
	 * taken in initView are only the starting ones.
	 */
	private String phone,code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, which calls methods on the injected buttons and fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		mButtonNext.setOnClickListener(this);
		mButtonCaptchaCode.setOnClickListener(this);
		//条件判断
		phone = mEditTextPhoneNumber.getText().toString();
		code = mEditTextCode.getText().toString();
		
		// 60,000 ms in total with 1,000 ms ticks; one timer object is reused for every send.
		mc = new MyCountdown(1000*60, 1000);
	}
	
	/**
	 * 设置新的支付密码
	 */
	private void updatePeyPassword() {
		// The first dialog's listener casts the view it is given to EditText, keeps the entry, and
		// opens a second dialog; the second listener compares the two entries, so a mismatch only
		// shows a toast and nothing is sent.
		PasswordDialog.getInstance(this,"请设置新的支付密码",new View.OnClickListener() {
			private String password_1;
			@Override
			public void onClick(View p_v) {
				EditText editText = (EditText) p_v;
				password_1 = editText.getText().toString();
				PasswordDialog.getInstance(AC_Withdrawal_Password.this,"请确认新的支付密码",new View.OnClickListener() {
					@Override
					public void onClick(View p_v) {
						EditText editText = (EditText) p_v;
						String password_2 = editText.getText().toString();
						if(password_1.equals(password_2)){
							userSetPayPassword(password_2);
						}else{
							ToastUtils.showMessage(AC_Withdrawal_Password.this, "两次输入密码不一致");
						}
					}
				}
				).show();
			}
		}
		).show();
	}

	/**
	 * 修改密码
	 * @param password_2
	 */
	private void userSetPayPassword(String password_2) {
		String httpurl="http://server.example:6161/Arrive/accountController/userSetPayPassword";
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		// Read when the form is submitted rather than taken from the cached code field, so it
		// matches the field's current text; an empty value stops before the request is built.
		String captcha = mEditTextCode.getText().toString();
		if(StringUtils.isEmpty(captcha)){
			ToastUtils.showMessage(mContext, "验证码不能为空");
		}else
		{
			map.put("captcha", captcha);
			// Only the value returned by MD5Util.MD5 is put in the map, never the plain password.
			map.put("payPassword", MD5Util.MD5(password_2));
			map.put("accessToken", UserManager.getUserInfo().getToken());	
			RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
			HttpUtil.post(httpurl, requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showMessage(mContext, msg+"失败");
				}
				@Override
				public void onSuccess(ResponseInfo<String> p_responseInfo) {
					try {
						String result = p_responseInfo.result;
						JSONObject json =new JSONObject(result);
						// State 0 counts as success. Any other state, or a body that is not JSON
						// or has no integer state, shows the failure toast.
						if(json.getInt("state") == 0){
							ToastUtils.showMessage(mContext, "设置成功");
							// Updates the in-memory account so the pay password counts as set; the
							// marker string is not the password.
							UserManager.getUserInfo().getAccount().setPayPassword("have_pay");
						}else{
							ToastUtils.showMessage(mContext, "设置失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showMessage(mContext, "设置失败");
					}
				}
				@Override
				public void onFinish() {
				}
			});
		}
	}

	@Override
	public void onClick(View p_v) {
		// Both texts are read again on every click so the checks below use what is typed now.
		phone = mEditTextPhoneNumber.getText().toString();
		code = mEditTextCode.getText().toString();
		switch (p_v.getId()) {
		case R.id.ButtonNext:
			if(StringUtils.isEmpty(phone)){
				ToastUtils.showMessage(mContext, "手机号码不能为空");
			}else if(StringUtils.isEmpty(code)){
				ToastUtils.showMessage(mContext, "验证码不能为空");
			}else{
				updatePeyPassword();
			}
			break;
		case R.id.ButtonCaptchaCode:
			// The typed phone only decides whether a request is made; the number passed to SMSSDK
			// is the account value held by UserManager, with country code 86.
			if(!StringUtils.isEmpty(phone)){//验证手机号码
				//正式发送验证码
                SMSSDK.getVerificationCode("86",UserManager.getUserInfo().getAccount().getAccount());
                //倒计时监听
                mc.start();
                // Stays disabled until MyCountdown.onFinish enables it again, which blocks repeat
                // sends during the 60 seconds.
                mButtonCaptchaCode.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the captcha button label. onTick shows whole seconds left (for example 42,500 ms
	 * becomes 42s), and onFinish sets a resend label and enables the button; the null checks skip
	 * both when no button is set.
	 */
	class MyCountdown extends CountDownTimer{
        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if(mButtonCaptchaCode!=null){
                mButtonCaptchaCode.setText("重新发送");
                mButtonCaptchaCode.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(mButtonCaptchaCode!=null){
            	mButtonCaptchaCode.setText("倒计时："+millisUntilFinished / 1000+"s");
            }
        }
    }
	
}
