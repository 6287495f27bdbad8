/*
 * Finishes registration using the values passed from AC_Register1 and shows the licence page in a
 * WebView. On the finish button it requires a nickname, a password and the agreement checkbox. It
 * then MD5-hashes the password, puts all fields into a sorted TreeMap and hands that to
 * HttpUtil.getRequestParamsSign before posting. When the response state passes
 * Constant.checkStatus, the user JSON is parsed with Gson and given the access token. The user is
 * then stored through UserManager and the main screen is opened.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_register2)
public class AC_Register2 extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.licenseWebView)
	private WebView webView; // 注册协议

	@ViewInject(R.id.editTextNickname)
	private EditText mEditTextNickname; // 昵称Item
	@ViewInject(R.id.editTextPassword)
	private EditText mEditTextPassword; // 密码Item
	@ViewInject(R.id.buttonFinish)
	private Button mButtonFinish; // “完成”按钮
	@ViewInject(R.id.ck_agree)
	private CheckBox ck_agree; //同意并接受注册协议
	
	
	
	private String mobile;
	private String captcha;
	private String IdCode;
	private String trueName;
	private String yaoqing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Without extras these fields stay null and are still sent as such by register(); yaoqing
		// is null whenever no invitation code was entered.
		Bundle mBundle=getIntent().getExtras();
		if (null != mBundle) {
			mobile = mBundle.getString("mobile");
			captcha = mBundle.getString("captcha");
			IdCode = mBundle.getString("IdCode");
			trueName = mBundle.getString("trueName");
			yaoqing = mBundle.getString("yaoqing");
		}
		initView();
	}

	/**
	 * 初始化View对象
	 */
	private void initView() {

		mButtonFinish.setOnClickListener(this);
		
		webView.loadUrl("http://www.app-host.example:6161/Arrive/licence.html");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonFinish:
			register();
			break;

		default:
			break;
		}
	}

	private void register() {
		String nickName = mEditTextNickname.getText().toString();
		String password = mEditTextPassword.getText().toString();

		// As on the first screen, the first failing check shows a toast and stops, and nothing is
		// sent.
		if (StringUtils.isEmpty(nickName)) {
			ToastUtils.showMessage(mContext, "昵称不能为空");
			return;
		} else if (StringUtils.isEmpty(password)) {
			ToastUtils.showMessage(mContext, "密码不能为空");
			return;
		}else if(!ck_agree.isChecked()){
			ToastUtils.showMessage(mContext, "请同意并接收注册协议！");
			return;
		}

		// 对密码进行md5加密
		password = MD5Util.MD5(password);

		// 把参数打包到类似json键值对参数形式
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("mobile", mobile);
		paramsMap.put("captcha", captcha);
		paramsMap.put("idCode", IdCode);
		paramsMap.put("trueName", trueName);
		paramsMap.put("yaoqing", yaoqing);
		paramsMap.put("nickName", nickName);
		paramsMap.put("password", password);

		// 取得RequestParams和签名
		RequestParams requestParams = HttpUtil
				.getRequestParamsSign(paramsMap);
		String url = "http://www.app-host.example:6161/Arrive/accountController/registerUser";
		HttpUtil.post(url, requestParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					// When checkStatus rejects the state, nothing further happens here and the
					// user stays on this screen.
					if (Constant.checkStatus(mContext, state)) { // 检查状态
						String response_data_key = jsonObject
								.getString("response_data_key");
						String token = jsonObject.getString("access_token");
						User userBean = new Gson().fromJson(
								response_data_key, User.class);
						userBean.setToken(token);
						// The pay password from the server is replaced with a mask before the user
						// is saved locally.
						userBean.getAccount().setPayPassword("******");
						UserManager.saveUser(mContext,userBean);
						ToastUtils.showMessage(mContext,"注册成功");
						UIHelper.showMain(mContext);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Covers transport or server errors only; a rejected registration arrives through
				// onSuccess with a failing state.
				ToastUtils.showMessage(mContext, "服务器异常，请联系客服");
			}

			@Override
			public void onFinish() {
			}
			
		});
		
	}
	/**
	 * 设置密码是否可见
	 * 
	 * @param v
	 */
	public void switchStatus(View v) {
		ToggleButton toggleButton = (ToggleButton) v;
		// Checked hides the password with dots, and unchecked shows it as plain text.
		if (toggleButton.isChecked()) {
			mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}

	}

}
