/*
 * Verifies a phone number by SMS and then adds the account passed in the launching Intent. On
 * creation it requests a code at once by simulating a tap on the get view, which disables that
 * view and starts a 60-second countdown whose ticks relabel it. Its finish enables the view again.
 * Submitting sends the logged-in user's id and token, the account as JSON and the typed code as
 * signed parameters. State 0 returns RESULT_OK and closes the screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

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
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.UserAccount;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

/** 填写验证码
 */
@ContentView(R.layout.ac_verify_code)
public class AC_VerifyCode extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.id_tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.id_et_code)
    private EditText et_code;//验证码
    @ViewInject(R.id.id_tv_get)
    private TextView tv_get;//获取验证码
    @ViewInject(R.id.id_btn_sumbit)
    private Button btn_sumbit;//提交
    /**
     * Read from the "account" extra; init and both click branches dereference it, so they run only
     * once it is known to be non-null.
     */
    private UserAccount account;
    /**
     * Built once in init and restarted by each send; the get view stays disabled until onFinish,
     * so start is reached again only after the previous run ends.
     */
    private MyCountdown myCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "填写验证码", false);
        account = (UserAccount) getIntent().getSerializableExtra("account");
        // With no account there is nothing to verify, so the screen closes before any listener is
        // registered.
        if (account == null) {
            finish();
        } else {
            init();
        }
    }

    private void init() {
        tv_tips.setText(String.format("请输入%s收到的短信验证码", account.getTelephone()));
        tv_get.setOnClickListener(this);
        btn_sumbit.setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms.
        myCountdown = new MyCountdown(60000, 1000);
        // Requests the first code through the same path as a manual tap, so the view is disabled
        // and the countdown runs from the start.
        tv_get.performClick();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no tick touches the views after the activity is gone.
        if (myCountdown != null) {
            myCountdown.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_get://获取验证码
                // The outcome of the send is not observed here; the user only sees whether an SMS
                // arrives.
                SMSSDK.getVerificationCode("86", account.getTelephone());
                // 开始计时
                tv_get.setEnabled(false);
                // Disabling the view before starting blocks repeated requests until
                // MyCountdown.onFinish enables it again.
                myCountdown.start();
                break;
            case R.id.id_btn_sumbit://提交
                // Only emptiness is checked, so any other text, whitespace included, is sent to
                // the server to judge.
                if (et_code.getText().toString().isEmpty()) {
                    ToastUtils.showMessage(mContext, "请输入验证码");
                } else {
                    sumbit();
                }
                break;
            default:
                break;
        }

    }

    /** 提交账户信息与验证码
     */
    private void sumbit() {
        // A TreeMap hands the keys to getRequestParamsSign in sorted order: accessToken,
        // accountId, captcha, userAccountJson.
        Map<String, String> map = new TreeMap<>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        map.put("userAccountJson", new Gson().toJson(account));
        map.put("captcha", et_code.getText().toString());

        RequestParams params = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://www.backend.example:6161/Arrive/userAccountController/AddUserAccount", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Result<UserAccount> result = Result.parsResult(responseInfo.result, UserAccount.class);
                // Only state 0 closes the screen with RESULT_OK. 538 shows the message and opens
                // the profile screen but keeps this one open. Any other state only shows the
                // message.
                if (result.state == 0) {
                    UserAccount b = result.t;
                    ToastUtils.showMessage(mContext, "提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (result.state == 538) {
                    ToastUtils.showMessage(mContext, result.description);
                    UIHelper.showMyProfile(mContext);
                } else {
                    ToastUtils.showMessage(mContext, result.description);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showMessage(mContext, s);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    class MyCountdown extends CountDownTimer {

        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Guards the callbacks, which run on the main thread after each interval.
            if (tv_get != null) {
                tv_get.setText("重新发送");
                tv_get.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (tv_get != null) {
                // Integer division drops the fraction, e.g. 45300 ms left shows "倒计时：45s".
                tv_get.setText("倒计时：" + millisUntilFinished / 1000 + "s");
            }
        }
    }
}
