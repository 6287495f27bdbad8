/*
 * Lets a user reset a password using a phone code. The send button accepts only an 11-character
 * number, starts a 60-second countdown that keeps the button disabled, and asks SMSSDK for a code.
 * The change button checks that account, password and code are non-empty, posts them as signed
 * parameters, and opens the login screen when Constant.checkStatus accepts the returned state. The
 * countdown is created in onCreate and cancelled in onDestroy.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
@ContentView(R.layout.ac_forget)
public class AC_Forget extends BaseActivity implements View.OnClickListener {
	/**
	 * These views are filled by ViewUtils.inject in onCreate and stay null until then.
	 */
	@ViewInject(R.id.EditTextAccont)
	private EditText mEditTextAccont;
	@ViewInject(R.id.EditTextPassword)
	private EditText mEditTextPassword;
	@ViewInject(R.id.EditTextCaptcha)
	private EditText mEditTextCaptcha;
	@ViewInject(R.id.ButtonCaptchaSend)
	private Button mButtonCaptchaSend;
	@ViewInject(R.id.ButtonChange)
	private Button mButtonChange;
	@ViewInject(R.id.ToggleButtonShowHide)
	private ToggleButton toggleButtonShowHide;
	
	/** Context */
	private Context mContext;
	/**
	 * Built once in onCreate with 60000 ms in total and 1000 ms ticks. The send click starts it
	 * and onDestroy cancels it.
	 */
	private MyCountdown mc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before any field below is touched, or the listener setup would hit
		// null views.
		ViewUtils.inject(this);
		mContext = this;
		// ToggleButton的过程监听
		toggleButtonShowHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setInputType replaces the whole type, so the class flag is passed again with
				// each variation. Checked masks the text and unchecked shows it.
				if (toggleButtonShowHide.isChecked()) {
					//隐藏密码
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				} else {
					//显示密码
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		//初始化倒计时
		mc = new MyCountdown(60000, 1000);
		initView();
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放资源
		mc.cancel();
	};
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		mButtonCaptchaSend.setOnClickListener(this);
		mButtonChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonCaptchaSend:
			//发送验证码
			String phone = mEditTextAccont.getText().toString().trim();
			// Only the trimmed length is checked. A 10- or 12-character entry stops here with a
			// toast, and the timer is not started.
			if (phone.length() != 11) {
				ToastUtils.showMessage(this, "请输入正确的手机号码");
				return;
			}
			// The button stays disabled until MyCountdown.onFinish re-enables it, so a new code
			// cannot be requested for 60 seconds.
			mc.start();
			mButtonCaptchaSend.setEnabled(false);
			SMSSDK.getVerificationCode("86", phone);
			break;
		case R.id.ButtonChange:
			forget();
			break;
		default:
			break;
		}
	}
	/**
	 * 倒计时
	 */
	class MyCountdown extends CountDownTimer {

		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mButtonCaptchaSend.setText("重新发送");
			mButtonCaptchaSend.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors, so 59999 ms left shows as 59s.
			mButtonCaptchaSend.setText("倒计时：" + millisUntilFinished / 1000
					+ "s");
		}
	}
	/**
	 * Fields are read untrimmed and checked in order: account, then password, then code. Only the
	 * first empty one is reported.
	 */
	private void forget() {
		String account = mEditTextAccont.getText().toString();
		String password = mEditTextPassword.getText().toString();
		String captcha = mEditTextCaptcha.getText().toString();

		if (StringUtils.isEmpty(account)) {
			ToastUtils.showMessage(mContext, "账户不能为空");
		} else if (StringUtils.isEmpty(password)) {
			ToastUtils.showMessage(mContext, "密码不能为空");
		} else if (StringUtils.isEmpty(captcha)) {
			ToastUtils.showMessage(mContext, "验证码不能为空");
		} else {
			// Only the MD5Util.MD5 result is sent, not the typed password.
			password = MD5Util.MD5(password);
			// TreeMap keeps the keys sorted (captcha, mobile, password), so getRequestParamsSign
			// always sees them in a fixed order.
			Map<String,String> paramsMap = new TreeMap<String,String>();
			paramsMap.put("mobile", account);
			paramsMap.put("password", password);
			paramsMap.put("captcha", captcha);
			RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
			HttpUtil.post("http://api.courier.example:6161/Arrive/accountController/resetPassword",requestParams,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtils.showMessage(mContext, "网络错误，请稍后重试");
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObj = new JSONObject(json);
						int state = jsonObj.getInt("state");
						// Login opens only when checkStatus returns true. Parse errors are only
						// printed, and the user sees no message.
						if(Constant.checkStatus(mContext, state))
							UIHelper.showLogin(mContext);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinish() {
					
				}
			});
		}
	}
}
