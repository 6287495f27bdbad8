/*
 * Settings screen: it binds the rows and toggles, saves the voice, shake and push preferences
 * through Config, and opens dialogs for the login password, pay password, cache clearing, dialing
 * the service phone, the version check and logging off. The pay-password flow runs two
 * PasswordDialog prompts, then a captcha dialog whose send button starts a 60-second MyCountdown,
 * then userSetPayPassword posts the MD5 of the password with the captcha. checkUpdate is static so
 * other screens can call it. When it is given a Handler built on this activity, it sends 0 when
 * the request starts and 1 when it ends, and handleMessage uses these to block and then restore
 * clicks on the version row.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.smssdk.SMSSDK;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Config;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.UpdateBean;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.ChangePasswordDialog;
import com.syterio.cityexpress.ui.ClearCacheDialog;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.DataCleanManager;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.PasswordDialog;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_setting)
public class AC_Setting extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, Handler.Callback {

	@ViewInject(R.id.RelativeLayoutChangePassword)
	private RelativeLayout mRelativeLayoutChangePassword;
	@ViewInject(R.id.RelativeLayoutChangePhone)
	private RelativeLayout mRelativeLayoutChangePhone;
	@ViewInject(R.id.RelativeLayoutClearCache)
	private RelativeLayout mRelativeLayoutClearCache;
	@ViewInject(R.id.RelativeLayoutServicePhone)
	private RelativeLayout mRelativeLayoutServicePhone;
	@ViewInject(R.id.TextViewServicePhone)
	private TextView mTextViewServicePhone;
	@ViewInject(R.id.TextViewVersion)
	private TextView mTextViewVersion;
	@ViewInject(R.id.ButtonLogoff)
	private Button mButtonLogoff;
	@ViewInject(R.id.id_tb_voice)
	private ToggleButton tb_voice;
	@ViewInject(R.id.id_tb_rock)
	private ToggleButton tb_rock;
	@ViewInject(R.id.id_tb_push)
	private ToggleButton tb_push;
	@ViewInject(R.id.RelativeLayoutVersion)
	private RelativeLayout relativeLayoutSetting;

	private PackageInfo info;
	@ViewInject(R.id.RelativeLayoutPassword)
	private RelativeLayout mRelativeLayoutPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills every @ViewInject field, so initView, which uses those fields, has to run after
		// this call.
		ViewUtils.inject(this);
		initView();
		initConfig();
	}

	private void initView() {
		mRelativeLayoutChangePassword.setOnClickListener(this);
		mRelativeLayoutPassword.setOnClickListener(this);
		mRelativeLayoutClearCache.setOnClickListener(this);
		mRelativeLayoutChangePhone.setOnClickListener(this);
		mRelativeLayoutServicePhone.setOnClickListener(this);
		mButtonLogoff.setOnClickListener(this);
		// Checked once at creation, so guests never see the log-off button on this screen
		// instance.
		if (!UserManager.isLogin()) {
			mButtonLogoff.setVisibility(View.GONE);
		}
		initOption();
	}

	/**
	 * Also called again from onCheckedChanged. On the first call the toggles are set before their
	 * listeners are attached, so loading the saved values does not write back to Config or turn
	 * push on or off.
	 */
	private void initOption() {
		tb_voice.setChecked(Config.getVoiceConfig());
		tb_push.setChecked(Config.getPushConfig());
		tb_rock.setChecked(Config.getRockConfig());
		tb_rock.setOnCheckedChangeListener(this);
		tb_push.setOnCheckedChangeListener(this);
		tb_voice.setOnCheckedChangeListener(this);
		relativeLayoutSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayoutChangePassword:
			if (!UserManager.isLogin()) {
				ToastUtils.showMessage(AC_Setting.this, "请先登录");
			} else {
				UIHelper.showChangeLoginPassword(mContext);
			}
			break;
		// This row starts the pay-password flow, which is separate from the login-password change
		// above.
		case R.id.RelativeLayoutPassword:
			updateUsePassword();
			break;
		case R.id.RelativeLayoutChangePhone:
			ChangePasswordDialog mChangePhoneDialog = new ChangePasswordDialog(
					mContext, new DialogClickListener() {

						@Override
						public void onRightClick(Dialog dialog) {
							ToastUtils.showMessage(mContext, " 确定按钮");
							dialog.dismiss();

						}

						@Override
						public void onLeftClick(Dialog dialog) {
							ToastUtils.showMessage(mContext, "取消按钮");
							dialog.dismiss();
						}
					});
			mChangePhoneDialog.show();
			break;
		case R.id.RelativeLayoutClearCache:
			ClearCacheDialog dialogL = new ClearCacheDialog(mContext,
					new DialogClickListener() {
						@Override
						public void onRightClick(Dialog dialog) {
							dialog.dismiss();
							DataCleanManager.cleanApplicationData(mContext,
									FileUtils.getSavePath("cityExpree"));
							ToastUtils.showMessage(mContext, "确定按钮");
						}

						@Override
						public void onLeftClick(Dialog dialog) {
							dialog.dismiss();
							ToastUtils.showMessage(mContext, "取消按钮");
						}
					});
			dialogL.show();
			break;
		case R.id.RelativeLayoutServicePhone:
			String phone = mTextViewServicePhone.getText().toString();
			// ACTION_DIAL only opens the dialer with the displayed number filled in; it does not
			// place the call.
			Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			startActivity(mIntent);
			break;
		case R.id.RelativeLayoutVersion:
			// The Handler dispatches to handleMessage on this thread, and toast=true makes the
			// user see the checking and up-to-date messages.
			checkUpdate(this, true, new Handler(this));
			break;
		case R.id.ButtonLogoff:
			// The stored user info is cleared before the login screen opens.
			UserManager.cleanInfo(mContext);
			UIHelper.showLogin(mContext);
			break;
		}
	}

	/**
	 * Each PasswordDialog listener receives the EditText as its view. The first entry is held in
	 * the final pw and compared with equals to the second. Only a match continues to inputcatpcha;
	 * a mismatch shows a toast and ends the flow without reopening the prompt.
	 */
	private void updateUsePassword() {
		if (!UserManager.isLogin()) {
			ToastUtils.showMessage(this, "请先登录");
		} else {
			PasswordDialog.getInstance(this, "输入新的密码", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final String pw = ((EditText) view).getText().toString();
					PasswordDialog.getInstance(AC_Setting.this, "再次输入密码",
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									String pw2 = ((EditText) view).getText()
											.toString();
									if (pw.equals(pw2)) {
										inputcatpcha(pw2);
									} else {
										ToastUtils.showMessage(
												AC_Setting.this, "两次密码不一样");
									}
								}
							}).show();

				}
			}).show();
		}
	}

	/**
	 * 发送验证码确定修改密码
	 * 
	 * @param password
	 */
	private void inputcatpcha(final String password) {
		// A new captcha view is inflated on each call, so btn_send_catpcha and et_catpcha always
		// refer to the most recent dialog.
		View view = getLayoutInflater()
				.inflate(R.layout.dialog_captcha, null);
		btn_send_catpcha = (Button) view
				.findViewById(R.id.ButtonCaptchaSend);
		et_catpcha = (EditText) view
				.findViewById(R.id.editTextCaptcha);
		// The previous countdown is cancelled so its ticks cannot overwrite the text on the newly
		// inflated button.
		if (mc != null) {
			mc.cancel();
		}
		mc = new MyCountdown(60000, 1000);
		btn_send_catpcha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requests an SMS code with country code 86 for the logged-in account. The button
				// stays disabled until MyCountdown.onFinish enables it again.
				SMSSDK.getVerificationCode("86", UserManager.getUserInfo()
						.getAccount().getAccount());
				btn_send_catpcha.setEnabled(false);
				mc.start();

			}
		});
		// The dialog is made non-cancelable, so only its buttons close it. The neutral button just
		// closes; the negative button submits the password with whatever captcha was typed.
		new AlertDialog.Builder(mContext).setView(view)
				.setNeutralButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						userSetPayPassword(password, et_catpcha.getText()
								.toString());
					}
				}).show().setCancelable(false);
	}

	/**
	 * These fields are shared by inputcatpcha, its listeners and MyCountdown, and they are
	 * reassigned each time the captcha dialog opens.
	 */
	private Button btn_send_catpcha;
	private EditText et_catpcha;
	private MyCountdown mc;

	@Override
	protected void onDestroy() {
		// Stops the timer so that onTick and onFinish do not touch the button after the activity
		// is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This is an inner class, so each tick reads the current btn_send_catpcha field instead of a
	 * fixed button.
	 */
	class MyCountdown extends CountDownTimer {

		public MyCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (btn_send_catpcha != null) {
				btn_send_catpcha.setText("重新发送");
				btn_send_catpcha.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (btn_send_catpcha != null) {
				// Integer division truncates the value, so 59500 ms remaining is shown as 59s.
				btn_send_catpcha.setText("倒计时：" + millisUntilFinished / 1000 + "s");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton bt, boolean isChecked) {
		try {

			// An id that matches no toggle just falls through to the re-sync below.
			switch (bt.getId()) {
			case R.id.id_tb_voice:
				Config.setVoiceConfg(isChecked);
				break;
			case R.id.id_tb_rock:
				Config.setRockConfg(isChecked);
				break;
			case R.id.id_tb_push:
				if (isChecked)
					PushManager.getInstance().turnOnPush(this);
				else
					PushManager.getInstance().turnOffPush(this);
				Config.setPushConfg(isChecked);
				break;
			}
			// Resets every toggle from Config. setChecked only notifies listeners when the state
			// changes, so this does not re-enter here as long as Config returns the value that was
			// just stored.
			initOption();
		} catch (Exception e) {
			// Any exception from the Config writes or PushManager sends the user to the login
			// screen.
			UIHelper.showLogin(mContext);
		}
	}

	private void initConfig() {
		PackageManager manager = mContext.getPackageManager();
		try {
			// Flag 0 asks for no extra package data. versionName is shown with a "v" prefix, so
			// 1.2 is displayed as v1.2.
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTextViewVersion.setText("v" + info.versionName);
	}

	/**
	 * Sends accountId, the captcha, the MD5 of the new pay password and accessToken, all passed
	 * through HttpUtil.getRequestParamsSign.
	 */
	private void userSetPayPassword(String payPassword, String captcha) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", UserManager.getUserInfo().getAccount().getId());
		map.put("captcha", captcha);
		map.put("payPassword", MD5Util.MD5(payPassword));
		map.put("accessToken", UserManager.getUserInfo().getToken());
		RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
		HttpUtil.post(
				"http://api.delivery.example:6161/Arrive/accountController/userSetPayPassword",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String json = responseInfo.result;
							// Only state 0 counts as success, and it marks the cached account with
							// "have_pay". Any other state, or a JSON parse error, falls through to
							// the failure toast.
							int state = new JSONObject(json).getInt("state");
							if (state == 0) {
								ToastUtils.showMessage(mContext, "修改成功");
								UserManager.getUserInfo().getAccount()
										.setPayPassword("have_pay");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ToastUtils.showMessage(mContext, "修改失败");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showMessage(mContext, msg + "修改失败");
					}
				});
	}

	/**
	 * Reads the installed versionCode first, because every comparison in the callback uses it.
	 */
	public static void checkUpdate(final Context mContext, final boolean toast,
			final Handler handler) {
		PackageManager manager = mContext.getPackageManager();
		try {
			final PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			HttpUtil.get(
					"http://api.delivery.example:6161/Arrive/versionController/getConsumerAppVersion",
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							if (toast) {
								ToastUtils.showMessage(mContext, "正在检查更新...");
							}
							if (handler != null) {
								handler.sendEmptyMessage(0);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Result<UpdateBean> result = Result.parsResult(
									responseInfo.result, UpdateBean.class);
							// A response with a non-zero state is ignored without any message.
							if (result.state == 0) {
								UpdateBean updateBean = result.t;
								if (info.versionCode < updateBean
										.getVersioncode()) {
									// The forced flag is true when the install is also below
									// coverversion. For example, installed 5, versioncode 7 and
									// coverversion 6 give true; installed 6 with the same server
									// values gives false.
									if (info.versionCode < updateBean
											.getCoverversion()) {
										UIHelper.showUpdateDialog(mContext,
												true, updateBean);
									} else {
										UIHelper.showUpdateDialog(mContext,
												false, updateBean);
									}
								} else if (toast) {
									ToastUtils.showMessage(mContext,
											"亲,您当前是最新的版本,不需要更新版本");
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The failure toast is shown even when toast is false.
							ToastUtils
									.showMessage(mContext, "错误：" + error + " "
											+ msg);
						}

						@Override
						public void onFinish() {
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 0 and 1 match onStart and onFinish in checkUpdate, so the version row cannot be tapped
		// again while a check is running.
		switch (msg.what) {
		case 0:
			relativeLayoutSetting.setClickable(false);
			break;
		case 1:
			relativeLayoutSetting.setClickable(true);
			break;
		}
		return false;
	}
}
