/*
 * Drives a multi-step payment-password flow by relaunching this same activity with different
 * extras. With no "password" extra and isSetPsw true, it collects a new six-character password,
 * encrypts it and restarts itself carrying the encrypted value. With that extra present, it asks
 * for the password again and, if both encrypted forms match, sends it to the server. With isSetPsw
 * false, it first checks the current password with the server and then restarts into the
 * new-password step with setAccountPassword false, so the final request uses the update endpoint.
 * Each step finishes itself after launching the next, and finish always hides the keyboard.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.PasswordEncryptor;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.Map;

import okhttp3.Call;

public class SetPayPwdActivity extends BaseActivity {
    private HeaderOnbackBar headerBar;
    private TextView nextButton;
    private TextView tipsText;
    private View forgotButton;
    private EditText pwdInput;

    /**
     * Writes the flag under both keys. isSetPsw selects the new-entry or verify-current screen in
     * initViews, and setAccountPassword is carried through to the confirm step to choose the
     * server endpoint. For example, true goes straight to setting a new password, while false
     * starts by verifying the existing one.
     */
    public static void start(Activity activity, boolean setAccountPassword) {
        Intent intent = new Intent();
        intent.setClass(activity, SetPayPwdActivity.class);
        intent.putExtra("isSetPsw", setAccountPassword);
        intent.putExtra("setAccountPassword", setAccountPassword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        pwdInput = (EditText) findViewById(R.id.et_pwd);
        headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);
        forgotButton = findViewById(R.id.btn_forgot);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        nextButton = (TextView) findViewById(R.id.btn_next);
        // Opens the keyboard on the password field at every step, since each step is a fresh
        // instance of this activity.
        AndroidUtils.showKeyboard(this, pwdInput);

        // Holds the encrypted first entry; its presence alone marks this instance as the confirm
        // step, whatever isSetPsw says.
        final String secondPwd = getIntent().getStringExtra("password");
        if (secondPwd == null) {
            initViews();
        } else {
            //第二次输入密码
            headerBar.setTitleText("支付密码");
            tipsText.setText("请再次输入支付密码确认");
            forgotButton.setVisibility(View.GONE);
            nextButton.setText(R.string.finish);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String pwd = pwdInput.getText().toString();
                    // Length is counted in characters, not digits: "12345" is rejected and any six
                    // characters pass.
                    if (pwd.length() != 6) {
                        showToast("请输入6位数的密码", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Compared in encrypted form because only the encrypted first entry travels in
                    // the intent; both entries go through the same encrypt call.
                    String encrypt = PasswordEncryptor.encrypt(pwd);
                    if (!secondPwd.equals(encrypt)) {
                        showToast("2次输入的密码不一致", Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intent = getIntent();
                    // Read from the extras forwarded by the first step; the default of false
                    // selects the update endpoint.
                    final boolean isSetPsw = intent.getBooleanExtra("setAccountPassword", false);
                    // Disabled so repeated taps cannot start parallel requests; onError re-enables
                    // it, while success finishes the screen.
                    v.setEnabled(false);
                    String url;
                    Map<String, String> requestBodyMap = new ArrayMap<>(2);
                    // New-account setup sends the value as "password" to setAccountPasswordUrl;
                    // otherwise it goes as "newPassword" to updateAccountPasswordBySmsUrl.
                    if (isSetPsw) {
                        requestBodyMap.put("password", secondPwd);
                        url = ApiUrls.setAccountPasswordUrl;
                    } else {
                        requestBodyMap.put("newPassword", secondPwd);
                        url = ApiUrls.updateAccountPasswordBySmsUrl;
                    }
                    HttpRequest.cancelCall(setPwdCall);
                    setPwdCall = HttpRequest.getWithParams(url, requestBodyMap, new ModelCallback<BaseModel<?>>() {
                        @Override
                        protected void onSuccess(@NonNull BaseModel<?> model) {
                            if (isDestroyedCompat()) {
                                return;
                            }
                            //本地记录该用户已设置支付密码
                            int userId = UserSession.getUserId();
                            // Stores true in the default shared preferences under the user id as a
                            // string key, so user 42 gets the key "42"; apply writes
                            // asynchronously.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                    .edit()
                                    .putBoolean(String.valueOf(userId), true)
                                    .apply();
                            showToast(isSetPsw ? "密码设置成功" : "密码修改成功", Toast.LENGTH_SHORT);
                            finish();
                        }

                        @Override
                        protected void onError(@NonNull String message) {
                            if (isDestroyedCompat()) {
                                return;
                            }
                            showToast(message, Toast.LENGTH_SHORT);
                            v.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Each field holds the latest request of its step, so it can be replaced on a repeat tap and
     * cancelled in onDestroy.
     */
    private Call setPwdCall, resetPwdCall;

    @Override
    protected void onDestroy() {
        HttpRequest.cancelCall(setPwdCall);
        HttpRequest.cancelCall(resetPwdCall);
        super.onDestroy();
    }

    /**
     * Sets up either the new-password entry or the verify-current-password screen, depending on
     * isSetPsw; it is only called when no encrypted password was passed in.
     */
    private void initViews() {
        Intent intent = getIntent();
        final boolean isSetPsw = intent.getBooleanExtra("isSetPsw", false);

        if (isSetPsw) {
            //第一次输入密码
            headerBar.setTitleText("支付密码");
            tipsText.setText("请设置支付密码");
            forgotButton.setVisibility(View.GONE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pwd = pwdInput.getText().toString();
                    if (pwd.length() != 6) {
                        showToast("请输入6位数的密码", Toast.LENGTH_SHORT);
                    } else {
                        //加密数据
                        pwd = PasswordEncryptor.encrypt(pwd);
                        Intent intent = new Intent(SetPayPwdActivity.this, SetPayPwdActivity.class);
                        intent.putExtra("password", pwd);
                        // Forwards the endpoint choice unchanged to the confirm step.
                        intent.putExtra("setAccountPassword", getIntent().getBooleanExtra("setAccountPassword", false));
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            headerBar.setTitleText("重置密码");
            tipsText.setText("输入支付密码，完成身份验证");
            forgotButton.setVisibility(View.VISIBLE);
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands off to the SMS-code flow with the session's mobile number and closes
                    // this screen.
                    ForgetPayPwdGetVertifyCodeActivity.start(SetPayPwdActivity.this, false, UserSession.getMobile());
                    finish();
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //检查密码是否正确
                    String pwd = pwdInput.getText().toString();
                    if (pwd.length() != 6) {
                        showToast("请输入6位数的密码", Toast.LENGTH_SHORT);
                    } else {
                        v.setEnabled(false);
                        // Encrypted the same way as the new-password entries before it is sent to
                        // the server for checking.
                        pwd = PasswordEncryptor.encrypt(pwd);
                        Map<String, String> requestBodyMap = new ArrayMap<>(2);
                        requestBodyMap.put("password", pwd);
                        HttpRequest.cancelCall(resetPwdCall);
                        resetPwdCall = HttpRequest.getWithParams(ApiUrls.checkAccountPasswordUrl, requestBodyMap, new ModelCallback<BaseModel<?>>() {
                            @Override
                            protected void onSuccess(@NonNull BaseModel<?> model) {
                                if (isDestroyedCompat()) {
                                    return;
                                }
                                showToast("密码正确", Toast.LENGTH_SHORT);
                                Intent intent1 = new Intent(SetPayPwdActivity.this, SetPayPwdActivity.class);
                                // setAccountPassword false makes the later confirm step use the
                                // update endpoint, and isSetPsw true opens the new-password entry.
                                intent1.putExtra("setAccountPassword", false);
                                intent1.putExtra("isSetPsw", true);
                                startActivity(intent1);
                                finish();
                            }

                            @Override
                            protected void onError(@NonNull String message) {
                                if (isDestroyedCompat()) {
                                    return;
                                }
                                showToast(message, Toast.LENGTH_SHORT);
                                v.setEnabled(true);
                            }
                        });
                    }
                }
            });
        }
        // Applies to both branches above; the confirm step sets its own finish label instead.
        nextButton.setText(R.string.next_step);
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every path that calls finish, including the handoffs
        // between steps.
        AndroidUtils.setKeyboardVisible(this, pwdInput, false);
        super.finish();
    }
}
