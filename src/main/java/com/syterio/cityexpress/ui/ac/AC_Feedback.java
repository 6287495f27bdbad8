/*
 * Sends free-text feedback from the signed-in user to the backend. The action bar's "确认" item
 * triggers ItemOnClick, which rejects empty text and posts the content with the account id and
 * token. A progress dialog shows during the request, and the screen closes once
 * Constant.checkStatus accepts the reply's state.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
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
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

@ContentView(R.layout.ac_feedback)
public class AC_Feedback extends BaseActivity{
    @ViewInject(R.id.editTextContent)
    private EditText mEditTextContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // item1 acts as the confirm button; its taps reach ItemOnClick.
        ActionBarUtil.initMenuItem(menu, R.id.item1, mContext, "确认", false).setTextColor(Color.WHITE);
        return true;
    }

    @Override
    public void homeOnClick(View v) {
        finish();
    }

    @Override
    public void ItemOnClick(View v) {
        // TreeMap hands the keys to getRequestParamsSign in alphabetical order.
        Map<String, String> map = new TreeMap<>();
        String content = mEditTextContent.getText().toString();
        // Only an empty string is rejected; text made only of whitespace is still sent.
        if (content.isEmpty()) {
            ToastUtils.showMessage(mContext, "提交的内容不能为空");
            return;
        }
        map.put("content", content);
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());

        RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://api.backend.example:6161/Arrive/feedbackController/submitFeedback", requestParams, new RequestCallBack<String>() {
            private ProgressDialog dialog;

            @Override
            public void onStart() {
                super.onStart();
                dialog = UIHelper.showHandleDialog(mContext, "正在处理中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                int state;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    state = jsonObject.getInt("state");
                    // When checkStatus rejects the state, nothing more happens here and the screen
                    // stays open for another try. Parse errors are only printed.
                    if (Constant.checkStatus(mContext, state)) {
                        ToastUtils.showMessage(mContext, "反馈意见成功");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The screen and the typed text remain, so the user can resend.
                ToastUtils.showMessage(mContext, "反馈意见失败");
            }

            @Override
            public void onFinish() {
                // Hides the dialog opened in onStart.
                dialog.dismiss();
            }
        });
    }
}
