/*
 * Nickname editor: the current nickname is shown as a hint, and tapping the action-bar confirm
 * item calls save. save rejects empty input, otherwise it builds signed parameters with accountId,
 * accessToken and nickName, attaches a temporary file and posts them. On state 0 only the returned
 * nickname is copied into the cached account before the screen closes; otherwise the server's
 * description is shown.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class AC_TrueName extends BaseActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac__true_name);
		ActionBarUtil.init(mContext, R.mipmap.arrow_back, "修改昵称", false);
		editText = (EditText) findViewById(R.id.EditTextTrueName);
		// Used as a hint, so the field starts empty and the user has to type a value for save to
		// accept it.
		if (UserManager.isLogin()) {
			editText.setHint(UserManager.getUserInfo().getAccount()
					.getNickname());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		ActionBarUtil.initMenuItem(menu, R.id.item1, mContext,
				"确认", false).setTextColor(Color.WHITE);
		return true;
	}

	@Override
	public void ItemOnClick(View v) {
		save();
	}

	private void save() {
		// Only completely empty input is rejected; whitespace alone passes.
		if (editText.getText().toString().isEmpty()) {
			ToastUtils.showMessage(mContext, "输入不能为空");
		} else {
			// TreeMap keeps the keys in sorted order when the map is handed to
			// getRequestParamsSign.
			Map<String, String> paramsMap = new TreeMap<String, String>();
			User user = UserManager.getUserInfo();
			paramsMap.put("accountId", user.getAccount().getId());
			paramsMap.put("accessToken", user.getToken());
			paramsMap.put("nickName", editText.getText().toString());
			RequestParams requestParams = HttpUtil
					.getRequestParamsSign(paramsMap);
			File tempFile = null;
			try {
				// If creating the temp file fails, the request is still sent without the
				// "meiyongde" part.
				tempFile = File.createTempFile("tempx", ".txt");
				requestParams.addBodyParameter("meiyongde", tempFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A final copy lets the callback delete the file after the request ends.
			final File uploadFile = tempFile;
			HttpUtil.post(
					"http://api.delivery.example:6161/Arrive/accountController/userUploadHeadImg",
					requestParams, new RequestCallBack<String>() {
						private ProgressDialog dialog;

						@Override
						public void onStart() {
							super.onStart();
							// The dialog is created in onStart and dismissed in onFinish, so that
							// pair brackets the request.
							dialog = UIHelper.showHandleDialog(mContext);
						}

						@Override
						public void onFinish() {
							dialog.dismiss();
							if (uploadFile != null) {
								// Deleted on both success and failure, because onFinish runs in
								// either case.
								uploadFile.delete();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Result<User> result = Result.parsResult(
									responseInfo.result, User.class);
							if (result.state == 0) {
								User user2 = result.t;
								// The masking applies only to the returned User; only its nickname
								// is copied into the cached account.
								if (user2.getAccount().getPayPassword() != null
										&& !user2.getAccount().getPayPassword()
												.isEmpty()) {
									user2.getAccount().setPayPassword("******");
								}
								UserManager
										.getUserInfo()
										.getAccount()
										.setNickname(
												user2.getAccount()
														.getNickname());
								ToastUtils.showMessage(mContext, "修改成功");
								finish();
							} else {
								ToastUtils
										.showMessage(mContext,
												result.description);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showMessage(mContext, msg);
						}
					});
		}
	}

}
