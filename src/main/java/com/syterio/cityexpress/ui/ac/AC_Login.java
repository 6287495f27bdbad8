/*
 * Login screen that fills in remembered credentials, checks the input and posts a signed login
 * request holding the MD5 hash of the password and the current access token. On a success state it
 * stores the user, updates the remember-password preferences, broadcasts a login-success intent,
 * then opens the main screen or finishes. The jumpMain extra read in onCreate picks between those
 * two. The flag and credentials saved after a login are what initView reads on the next launch.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.SharedPreferencesUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
@ContentView(R.layout.ac_login)
public class AC_Login extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.textViewForget)
	private TextView mTextViewForget;
	@ViewInject(R.id.buttonLogin)
	private Button mButtonLogin;
	@ViewInject(R.id.buttonRegister)
	private Button mButtonRegister;
	@ViewInject(R.id.editTextPassword)
	private EditText mEditTextPassword;
	@ViewInject(R.id.editTextNickname)
	private EditText mEditTextNickname;
	@ViewInject(R.id.toggleButtonShowHide)
	private ToggleButton toggleButton;
	@ViewInject(R.id.ck_remember_passsword)
	private CheckBox ck_remember_passsword;
	private Context mContext;
	/**
	 * Read from the launching intent and true when the extra is absent; false makes a successful
	 * login just finish this screen.
	 */
	private boolean jumpMain;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Fills the ViewInject fields; initView uses them, so it must run after this call.
		ViewUtils.inject(this);
		mContext = this;
		this.jumpMain = getIntent().getBooleanExtra("jumpMain", true);

		initView();

	}

	@Override
	public void homeOnClick(View v) {

		super.homeOnClick(v);

	}

	private void initView() {

		mTextViewForget.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
		mButtonRegister.setOnClickListener(this);

		// Any editor action on the password field runs the same login path as the button;
		// returning false leaves the event to its default handling as well.
		mEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {//密码输入框实现监听键盘enter事件

					@Override
					public boolean onEditorAction(TextView textView, int i,
							KeyEvent keyEvent) {

						login();

						return false;
					}

				});

		// Checked sets the masked password variation and unchecked sets the visible-password
		// variation.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toggleButton.isChecked()) {
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		// Fields are pre-filled only if a previous successful login was made with the checkbox
		// ticked and both stored strings exist; otherwise they stay empty.
		boolean remember_pass = SharedPreferencesUtils
				.getSharedPreferences(this).getBoolean(
						"IS_REMEMBER_PASSWORD_BY_LOGIN", false);
		if (remember_pass) {
			String account = SharedPreferencesUtils
					.getSharedPreferences(this).getString(
							"REMEMBER_ACCOUNT_BY_LOGIN", null);
			String password = SharedPreferencesUtils
					.getSharedPreferences(this).getString(
							"REMEMBER_PASSWORD_BY_LOGIN", null);

			if (account != null && password != null) {
				mEditTextPassword.setText(password);
				mEditTextNickname.setText(account);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Clicks on views with any other id are ignored.
		switch (v.getId()) {

		case R.id.buttonRegister:

			startActivity(new Intent(mContext, AC_Register1.class));

			break;

		case R.id.textViewForget:

			startActivity(new Intent(mContext, AC_Forget.class));

			break;

		case R.id.buttonLogin:// 登录

			login();

			break;

		}

	}

	/**
	 * Account is checked before password, so only the first empty field gets a toast.
	 */
	private void login() {
		final String account = mEditTextNickname.getText().toString();
		String password = mEditTextPassword.getText().toString();
		if (StringUtils.isEmpty(account)) {
			ToastUtils.showMessage(mContext, "账户不能为空");
			return;
		} else if (StringUtils.isEmpty(password)) {
			ToastUtils.showMessage(mContext, "密码不能为空");
			return;

		} else {
			// The plain text is kept because the server receives only its MD5 hash, while the
			// remember option stores what the user typed so it can be filled in again.
			final String oripass = password;
			password = MD5Util.MD5(password);
			// TreeMap keeps the keys sorted (accessToken, account, password), so the parameters
			// reach getRequestParamsSign in a fixed order.
			Map<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("account", account);
			paramsMap.put("password", password);
			// Assumes getUserInfo returns an object even before anyone has logged in.
			paramsMap.put("accessToken", UserManager.getUserInfo()
					.getToken());

			RequestParams requestParams = HttpUtil
					.getRequestParamsSign(paramsMap);
			HttpUtil.post("http://www.parcel-app.example:6161/Arrive/accountController/userLogin", requestParams,
					new RequestCallBack<String>() {
						private ProgressDialog dialog;

						// The progress dialog created here is dismissed in onFinish.
						public void onStart() {
							super.onStart();
							dialog = UIHelper.showHandleDialog(mContext);
						};

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;

							try {

								JSONObject jsonObject = new JSONObject(json);
								int state = jsonObject.getInt("state");
								Log.i("info", "loginjstate=" + state);
								// When checkStatus returns false, nothing is saved and no
								// navigation happens.
								if (!Constant.checkStatus(mContext, state))
									return;
									// The user arrives as a JSON string under response_data_key
									// and is parsed with Gson; the access token is a separate
									// field and is attached afterwards.
									String response_data_key=jsonObject.getString("response_data_key");
									String token=jsonObject.getString("access_token");
									User userBean = new Gson().fromJson(response_data_key, User.class);
									userBean.setToken(token);

									// A non-empty pay password is replaced by six asterisks, so
									// the saved user records only that one exists, not its value.
									if (userBean.getAccount().getPayPassword()!=null&&!userBean.getAccount().getPayPassword().isEmpty()) {
										userBean.getAccount().setPayPassword("******");
									}
								// Each value is committed separately, and the remembered account
								// comes from the server response rather than the typed text.
								if (ck_remember_passsword.isChecked()) {

									SharedPreferencesUtils
											.getSharedPreferences(
											AC_Login.this)
											.edit()
											.putBoolean(
													"IS_REMEMBER_PASSWORD_BY_LOGIN",
													true).commit();
									SharedPreferencesUtils
											.getSharedPreferences(
											AC_Login.this)
											.edit()
											.putString(
													"REMEMBER_ACCOUNT_BY_LOGIN",
													userBean.getAccount()
															.getAccount())
											.commit();
									SharedPreferencesUtils
											.getSharedPreferences(
											AC_Login.this)
											.edit()
											.putString(
													"REMEMBER_PASSWORD_BY_LOGIN",
													oripass).commit();
								} else {
									// Only the flag is cleared; the stored account and password
									// stay but are no longer read, because initView checks the
									// flag first.
									SharedPreferencesUtils
											.getSharedPreferences(
													AC_Login.this)
											.edit()
											.putBoolean(
													"IS_REMEMBER_PASSWORD_BY_LOGIN",
													false).commit();
								}
								// The user is saved before the broadcast and navigation.
								UserManager.saveUser(mContext, userBean);
								ToastUtils.showMessage(mContext,"登录成功");
								sendBroadcast(new Intent(
										"com.syterio.cityexpress.login.success"));
								if (jumpMain) {
									UIHelper.showMain(mContext);
								} else {
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showMessage(mContext, "登录失败");
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showMessage(mContext, "登录失败");
							}

						}


						@Override
						public void onFailure(HttpException error,
											  String msg) {
							// Reached when the request itself fails, as opposed to a rejected
							// state inside a valid response.
							ToastUtils.showMessage(mContext, "网络连接失败");
						}

						@Override
						public void onFinish() {
							// Closes the dialog that onStart showed.
							dialog.dismiss();
						}
					});
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sets the back arrow and title; the message item from menu_main is inflated but made
		// invisible and disabled on this screen.
		ActionBarUtil.init(this, R.mipmap.arrow_back, "登录",
				-1, false);
		getMenuInflater().inflate(R.menu.menu_main, menu);
		ImageView iv_msg = ActionBarUtil.initMenuItem(menu, R.id.item1, this,
				R.mipmap.msg, false);
		iv_msg.setVisibility(View.INVISIBLE);
		iv_msg.setEnabled(false);
		return true;
	}

	/**
	 * Shows or masks the password by swapping the transformation method rather than the input
	 * type; the public View-argument signature is the one an android:onClick layout attribute
	 * needs.
	 */
	public void switchStatus(View v) {
		ToggleButton toggleButton = (ToggleButton) v;
		if (toggleButton.isChecked()) { // 显示密码
			mEditTextPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else { // 隐藏密码
			mEditTextPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}
}
