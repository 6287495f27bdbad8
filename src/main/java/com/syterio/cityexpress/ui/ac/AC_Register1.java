/*
 * Collects the first registration step: phone number, SMS code, ID card number, real name and an
 * optional invitation code. These are checked in order and passed as Intent extras to
 * AC_Register2. The send button asks SMSSDK for a code with country code 86. It then disables
 * itself while a 60-second countdown rewrites its label each second, and onFinish re-enables it.
 * The SMSSDK event handler is registered in onCreate and unregistered in onDestroy, where the
 * countdown is also cancelled.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.utils.ValidateUtils;

import java.text.ParseException;

@ContentView(R.layout.ac_register1)
public class AC_Register1 extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.editTextNickname)
	private EditText mEditTextPhone; // 手机号
	@ViewInject(R.id.ButtonCaptchaSend)
	private Button mButtonCaptchaSend; // 验证码button
	@ViewInject(R.id.editTextCaptcha)
	private EditText mEditTextCaptcha; // 验证码
	@ViewInject(R.id.editTextIdCode)
	private EditText mEditTextIdCode;// 身份证号码
	@ViewInject(R.id.editTextTrueName)
	private EditText mEditTextTrueName; // 真实姓名
	@ViewInject(R.id.ButtonNext)
	private TextView mButtonNext; // 下一步
	@ViewInject(R.id.yaoqingma)
	private EditText yaoqingma;// 邀请码
	
	/**
	 * A single timer is shared by every send click and is started again on each successful send.
	 */
	private MyCountdown mc;//自定义的倒计时；

	/**
	 * Holds the result of the last ID card check in next(), and is set to false when that check
	 * throws.
	 */
	private boolean isidcode;
	/**
	 * Only logs outcomes: any result other than -1 is treated as a failure, with data cast to
	 * Throwable and printed; success changes nothing on screen.
	 */
	EventHandler eh = new EventHandler(){	
		@Override
		public void afterEvent(int event, int result, Object data) {			
			// 非完成结果时 data 为异常
			if (result != -1) {
				((Throwable)data).printStackTrace();
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 60000 ms total with a 1000 ms interval gives about sixty onTick calls before onFinish.
		mc = new MyCountdown(60000, 1000);
		initView();
		SMSSDK.registerEventHandler(eh); //注册短信回调
		
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		mc.cancel();
		SMSSDK.unregisterEventHandler(eh); 
	}
	private void initView() {

		mButtonNext.setOnClickListener(this);
		mButtonCaptchaSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonNext: {
			next();
			break;
		}
		case R.id.ButtonCaptchaSend:
			//倒计时
			String phone = mEditTextPhone.getText().toString().trim();
			// The number is trimmed here, but next() reads it untrimmed, so surrounding spaces can
			// pass this check yet fail the one in next().
			if (!ValidateUtils.isMobile(phone)) {
				ToastUtils.showMessage(this, "请输入正确手机号码");
				return;
			}
			SMSSDK.getVerificationCode("86", phone);
			mc.start();
			// Disabling the button blocks repeated requests until MyCountdown.onFinish re-enables
			// it.
			mButtonCaptchaSend.setEnabled(false);
			break;

		default:
			break;
		}

	}

	/**
	 * 下一步
	 */
	private void next() {
		String mobile = mEditTextPhone.getText().toString();
		String captcha = mEditTextCaptcha.getText().toString();
		String IdCode = mEditTextIdCode.getText().toString();
		String trueName = mEditTextTrueName.getText().toString();
		String yaoqing = yaoqingma.getText().toString();
		// The checks run in order and the first failure shows a toast and returns, so the user
		// sees only one problem at a time.
		if (StringUtils.isEmpty(mobile)) {
			ToastUtils.showMessage(mContext, "账户不能为空");
			return;
		} else if (!ValidateUtils.isMobile(mobile)) {
			ToastUtils.showMessage(mContext, "请输入正确的手机号码");
			return;
		} else if (StringUtils.isEmpty(captcha)) {
			ToastUtils.showMessage(mContext, "验证码不能为空");
			return;
		} else if (StringUtils.isEmpty(IdCode)) {

			ToastUtils.showMessage(mContext, "身份证号码不能为空");
			return;
		} else {
			try {
				 // A ParseException from the ID check is handled the same way as an invalid
				 // number.
				 isidcode = ValidateUtils.IDCardValidate(IdCode);
			} catch (ParseException e) {
				isidcode = false;
				e.printStackTrace();
			}
			if (!isidcode) {
				ToastUtils.showMessage(mContext, "请输入正确的身份证号码");
				return;
			} else if (StringUtils.isEmpty(trueName)) {
				ToastUtils.showMessage(mContext, "真实姓名不能为空");
				return;
			}
		}
		Intent intent = new Intent(mContext, AC_Register2.class);
		intent.putExtra("mobile", mobile);
		intent.putExtra("captcha", captcha);
		intent.putExtra("IdCode", IdCode);
		intent.putExtra("trueName", trueName);
		// The invitation code is added only when it is non-empty, so AC_Register2 reads null for
		// it otherwise.
		if(!StringUtils.isEmpty(yaoqing)){
			intent.putExtra("yaoqing", yaoqing);
			}
		startActivity(intent);
		
	}

	class MyCountdown extends CountDownTimer {// 自定义的倒计时需实现此类；
		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			mButtonCaptchaSend.setText("重新发送");
			mButtonCaptchaSend.setEnabled(true);
		}

		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds, e.g. 59400 ms left shows "倒计时：59s".
			mButtonCaptchaSend.setText("倒计时：" + millisUntilFinished / 1000
					+ "s");
		}
	}
}
