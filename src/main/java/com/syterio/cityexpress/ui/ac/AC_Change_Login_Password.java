/*
 * Changes the login password from the old and new values the user types. onClick checks that both
 * are non-empty and different, MD5-hashes each with MD5Util, and posts them with the account id
 * and token. A state accepted by Constant.checkStatus shows a success toast and closes the screen.
 * A network failure shows a failure toast; a rejected state or a parse error shows no message from
 * this class and leaves the screen open.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * @ClassName: AC_Change_Login_Password
 * @Description: 修改登录密码
 */
@ContentView(R.layout.ac_change_login_password)
public class AC_Change_Login_Password extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(R.id.EditTextOldPassword)
    private EditText mEditTextOldPassword;

    @ViewInject(R.id.EditTextNewPassword)
    private EditText mEditTextNewPassword;

    @ViewInject(R.id.ButtonSubmit)
    private Button mButtonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        mButtonSubmit.setOnClickListener(this);
    }

    /**
     * Only the submit button registers this listener, so the handler does not look at v.
     */
    @Override
    public void onClick(View v) {
        String oldPassword = mEditTextOldPassword.getText().toString();
        String newPassword = mEditTextNewPassword.getText().toString();
        if (StringUtils.isEmpty(oldPassword)) {
            ToastUtils.showMessage(mContext, " 旧密码不能为空");

        } else if (StringUtils.isEmpty(newPassword)) {
            ToastUtils.showMessage(mContext, "  新密码不能为空");
        } else if (oldPassword.equals(newPassword)) {
            // Compared as plain text before hashing, so identical inputs never reach the server.
            ToastUtils.showMessage(mContext, "旧密码与新密码不能相同");
        } else {
            // 密码md5加密
            oldPassword = MD5Util.MD5(oldPassword);
            // Both values are hashed before sending, so the request carries MD5 digests rather
            // than the typed text.
            newPassword = MD5Util.MD5(newPassword);

            // TreeMap orders the keys alphabetically before getRequestParams builds the request.
            Map<String, String> map = new TreeMap<>();
            map.put("accountId", UserManager.getUserInfo().getAccount().getId());
            map.put("accessToken", UserManager.getUserInfo().getToken());
            map.put("oldPassword", oldPassword);
            map.put("newPassword", newPassword);
            RequestParams requestParams = HttpUtil.getRequestParams(map);
            HttpUtil.post("http://api.example:6161/Arrive/accountController/modifyPassword", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                int state = jsonObject.getInt("state");
                                // If checkStatus rejects the state, nothing here shows a message
                                // and the screen stays open.
                                if (Constant.checkStatus(mContext, state)) {
                                    ToastUtils.showMessage(mContext, "更改登录密码成功");
                                    AC_Change_Login_Password.this.finish();
                                }
                            } catch (Exception e) {
                                // Parse errors are only logged; the user gets no toast for them.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showMessage(mContext, "更改登录密码失败");
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        }
    }
}
