/*
 * Edits the account's true name, whatever the class name suggests. The field's hint shows the
 * current name when logged in. The confirm item in the action bar calls save, which rejects empty
 * input and otherwise posts a signed multipart request with the new name and a throwaway temp
 * file. On success it updates the cached account's true name and closes the screen. The temp file
 * is deleted when the request finishes either way.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * @Description: 添加/编辑真实姓名的界面
 */
public class AC_NickName extends BaseActivity
{
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_nickname);
		ActionBarUtil.init(mContext, R.mipmap.arrow_back, "修改姓名", false);
		editText = (EditText) findViewById(R.id.EditTextNickName);

		if (UserManager.isLogin())
		{
			// Shown as a hint, not as text, so an untouched field is empty and save rejects it.
			editText.setHint(UserManager.getUserInfo().getAccount().getTrueName().toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The action-bar confirm item. Its clicks reach ItemOnClick below.
		TextView tv = ActionBarUtil.initMenuItem(menu, R.id.item1, mContext, "确认", false);
		tv.setTextColor(Color.WHITE);
		return true;
	}

	private void save()
	{
		// Only a completely empty field is rejected; whitespace-only text is sent as entered.
		if (editText.getText().toString().isEmpty())
		{
			ToastUtils.showMessage(mContext, "输入不能为空");
		}
		else
		{
			// Same sorted, signed parameter set as the avatar upload, with trueName taken from the
			// input.
			Map<String, String> paramsMap = new TreeMap<String, String>();
			User user = UserManager.getUserInfo();
			paramsMap.put("accountId", user.getAccount().getId());
			paramsMap.put("accessToken", user.getToken());
			paramsMap.put("trueName", editText.getText().toString());
			RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
			File temp = null;
			try
			{
				// 附带一个占位文件
				temp = File.createTempFile("tempx", ".txt");
				requestParams.addBodyParameter("meiyongde", temp);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			// A final copy so the callback can delete the temp file in onFinish.
			final File tempFile = temp;
			String url = "http://api.example:6161/Arrive/accountController/userUploadHeadImg";
			HttpUtil.post(url, requestParams, new RequestCallBack<String>()
			{
				private ProgressDialog dialog;

				@Override
				public void onStart()
				{
					super.onStart();
					dialog = UIHelper.showHandleDialog(mContext);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					Result<User> result = Result.parsResult(responseInfo.result, User.class);
					if (result.state == 0)
					{
						User user = result.t;
						if (user.getAccount().getPayPassword() != null && !user.getAccount().getPayPassword().isEmpty())
						{
							user.getAccount().setPayPassword("******");
						}
						// Only the true name is written into the cached account. The screen then
						// closes, so the profile shows the new value.
						UserManager.getUserInfo().getAccount().setTrueName(user.getAccount().getTrueName());
						ToastUtils.showMessage(mContext, "修改成功");
						finish();
					}
					else
					{
						ToastUtils.showMessage(mContext, result.description);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					ToastUtils.showMessage(mContext, msg);
				}

				@Override
				public void onFinish()
				{
					// Runs after success or failure, so the temp file does not outlive the
					// request. It is null only if creation failed.
					if (tempFile != null)
					{
						tempFile.delete();
					}
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void ItemOnClick(View v)
	{
		// The confirm item in the action bar arrives here.
		save();
	}
}
