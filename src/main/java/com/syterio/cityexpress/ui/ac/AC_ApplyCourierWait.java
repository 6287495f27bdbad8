/*
 * Shows the current courier application and lets the user withdraw it. onCreate injects views,
 * then initView loads the cached user and wires the cancel button. initConfig uses the sum of the
 * role index and the verify index to show the waiting state, show the approved state, or finish.
 * loadNetData then fetches the driver record and fills the text fields. initView must run first,
 * because initConfig, loadNetData and cancelApply all read userInfo.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.enums.VerifyStatus;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 快递人申请等待界面
 */
@ContentView(R.layout.ac_apply_courier_wait)
public class AC_ApplyCourierWait extends BaseActivity {

	@ViewInject(R.id.ImageViewHead)
	private ImageView ImageViewHead;
	@ViewInject(R.id.TextViewName)
	private TextView TextViewName;
	@ViewInject(R.id.TextViewIdCode)
	private TextView TextViewIdCode;
	@ViewInject(R.id.TextVewCompanyName)
	private TextView TextVewCompanyName;
	@ViewInject(R.id.ButtonCancel)
	private Button ButtonCancel;

	@ViewInject(R.id.TextViewContactTel)
	private TextView TextViewContactTel;

	@ViewInject(R.id.TextViewMsg)
	private TextView TextViewMsg;

	/**
	 * Holds the role index plus the verify index computed in initConfig.
	 */
	private int state;
	private User userInfo;
	private ProgressDialog dialog;
	private Driver driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
		initConfig();
		// Runs after initConfig, so the screen may request data even though initConfig has called
		// finish for an unknown state.
		loadNetData();
	}

	private void loadNetData() {
		// Sends the token and account id through the unsigned getRequestParams as a GET;
		// cancelApply uses the signed variant instead.
		String accessToken = userInfo.getToken();
		String accountId = userInfo.getAccount().getId();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("accessToken", accessToken);
		paramsMap.put("accountId", accountId);
		RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);

		HttpUtil.get("http://server.example:6161/Arrive/driver/getDriver", requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					int state = jsonObject.getInt("state");
					// The Driver JSON in "response_data_key" is parsed only when checkStatus
					// accepts the state.
					if (Constant.checkStatus(mContext, state)) {
						String response_data_key = jsonObject.getString("response_data_key");
						driver = gson.fromJson(response_data_key, Driver.class);
						
						TextViewName.setText(driver.getDriverName());
						// The ID number is shown from the driver's nested account, not from the
						// Driver itself.
						TextViewIdCode.setText(driver.getAccount().getIdCode());
						TextVewCompanyName.setText(driver.getCompanyName());
						TextViewContactTel.setText(driver.getContactTel());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any JSON or null error while parsing or filling views ends here with a
					// load-failed toast.
					ToastUtils.showMessage(mContext, "数据加载失败");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onFinish() {
			}
		});
	}

	private void initView() {
		// Must run before initConfig and loadNetData, which both dereference userInfo.
		userInfo = UserManager.getUserInfo();
		if (!StringUtils.isEmpty(userInfo.getHeadImg())) {
			ImageLoader.getInstance().displayImage(userInfo.getHeadImg(), ImageViewHead);
		}

		ButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelApply();
			}
		});

	}

	/**
	 * 撤销申请
	 */
	private void cancelApply() {
		String accessToken = userInfo.getToken();
		String accountId = userInfo.getAccount().getId();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("accessToken", accessToken);
		paramsMap.put("accountId", accountId);
		// Same token and account parameters as loadNetData, but signed and sent as a POST.
		RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
		HttpUtil.post("http://server.example:6161/Arrive/accountController/CancelApply", requestParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog = UIHelper.showHandleDialog(mContext);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(json);
					int state = jo.getInt("state");
					if (Constant.checkStatus(mContext, state)) {
						ToastUtils.showMessage(mContext, "撤销成功");
						// Sets verify index 1 on the in-memory cached account; no saveUser call
						// follows here.
						userInfo.getAccount().getVerifyStatus().setIndex(1);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage(mContext, "撤销失败");
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		});
	}

	private void initConfig() {
		RoleType roleType = userInfo.getAccount().getRoleType();
		VerifyStatus verifyStatus = userInfo.getAccount().getVerifyStatus();
		int roleState = roleType.getIndex();
		int verifyState = verifyStatus.getIndex();
		// Example: role index 0 plus verify index 0 gives 0, the waiting state; any pair summing
		// to 2 is treated as approved; every other sum closes the screen.
		state = roleState + verifyState;

		if (roleState + verifyState == 0) {
			// 等待界面
			ButtonCancel.setText("撤销审核");
			ButtonCancel.setClickable(true);
		} else if (roleState + verifyState == 2) {
			// 审核成功
			UserManager.getUserInfo().getAccount().setRoleType(RoleType.PERSONAL);
			TextViewMsg.setVisibility(View.GONE);
			ButtonCancel.setText("审核成功");
			ButtonCancel.setVisibility(View.GONE);
			ButtonCancel.setClickable(true);

		} else {
			// 审核状态错误
			finish();
		}
	}
	
	
	/**
	 * Opens the tech screen through UIHelper.showApplyCourierTech.
	 */
	public void jumpTech(View v) {
		UIHelper.showApplyCourierTech(mContext);
	}
	
	

}
