/*
 * Login screen that checks the phone number and password, sends them with device information to
 * the login URL, saves the returned session, and opens MainActivity. The stored session is cleared
 * whenever the screen is created or brought back with a new intent. One shared click listener
 * handles login, forgot-password (which needs a valid phone first), and a join screen opened for a
 * result. When the join screen returns a mobile and password, both are filled in and login is
 * clicked automatically. Back finishes every activity through the application object.
 */
package com.syterio.cityexpress.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.ForgetPayPwdGetVertifyCodeActivity;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.PasswordEncryptor;
import com.syterio.cityexpress.util.PhoneUtils;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.LoginModel;

import java.util.Map;

import okhttp3.Call;

public class LoginActivity extends BaseActivity {

    private EditText phoneEdit, passwordEdit;
    private View loginButton;
    private Call loginCall;
    /**
     * Shared by all three buttons and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    login(view);
                    break;
                case R.id.btn_forgot:
                    // Unlike login, this reads the phone text without trimming it.
                    String phone = phoneEdit.getText().toString();
                    if (!PhoneUtils.isMobileNumber(phone)) {
                        phoneEdit.setError("请先输入正确的手机号");
                        phoneEdit.requestFocus();
                    } else {
                        ForgetPayPwdGetVertifyCodeActivity.start(LoginActivity.this, true, phone);
                    }
                    break;
                case R.id.btn_add_us:
                    // Request code 0 is matched in onActivityResult.
                    startActivityForResult(new Intent(LoginActivity.this, AddUsActivity.class), 0);
                    break;
                default:
                    break;
            }
        }
    };

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected String[] getRequiredPermissions() {
        // The phone-state permission backs the device id sent as "imei" at login.
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any stored login so this screen always starts logged out.
        UserSession.logout();
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also clears the session when an existing instance is reused with a new intent.
        UserSession.logout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the login screen closes the whole app instead of returning to an earlier screen.
        AppApplication.getInstance().finishAllActivities();
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancelCall(loginCall);
        super.onDestroy();
    }

    protected void initViews() {
        loginButton = findViewOf(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        findViewOf(R.id.btn_forgot).setOnClickListener(clickListener);
        findViewOf(R.id.btn_add_us).setOnClickListener(clickListener);

        phoneEdit = (EditText) findViewOf(R.id.et_phone);
        passwordEdit = (EditText) findViewOf(R.id.et_pwd);
        String mobile = UserSession.getMobile();
        phoneEdit.setText(mobile);
        // Puts the cursor after the pre-filled mobile.
        phoneEdit.setSelection(phoneEdit.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 0 with RESULT_OK and data counts. When both values are non-blank, login is
        // clicked after 1000 ms through performClick, so the usual checks still run.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (data != null) {
                String mobile = data.getStringExtra("mobile");
                String pwd = data.getStringExtra("password");
                phoneEdit.setText(mobile);
                passwordEdit.setText(pwd);
                if (AndroidUtils.isNotBlank(mobile) && AndroidUtils.isNotBlank(pwd)) {
                    loginButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginButton.performClick();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Checks the trimmed phone first, then the password, and stops at the first error with the
     * field focused.
     */
    private void login(final View view) {

        final String mobile = phoneEdit.getText().toString().trim();
        if (!PhoneUtils.isMobileNumber(mobile)) {
            phoneEdit.setError("请输入正确的手机号码");
            phoneEdit.requestFocus();
            return;
        }

        String pwd1 = passwordEdit.getText().toString().trim();
        if (AndroidUtils.isBlank(pwd1)) {
            passwordEdit.setError("请输入密码");
            passwordEdit.requestFocus();
            return;
        }

        // If encryption returns null, the password parameter is left out of the request.
        final String pwd = PasswordEncryptor.encrypt(pwd1);
        // Stays disabled and loading until one of the callbacks runs.
        view.setEnabled(false);
        showLoading(true);

        Map<String, String> map = new ArrayMap<>();
        map.put("mobile", mobile);
        map.put("appVersion", String.valueOf(UserSession.getVersionCode()));
        if (pwd != null) {
            map.put("password", pwd);
        }
        map.put("appId", String.valueOf(2));
        map.put("deviceType", String.valueOf(UserSession.getUserAgent()));
        String deviceId = UserSession.getClientId();
        if (deviceId != null) {
            map.put("deviceId", deviceId);
        }
        map.put("appPlatform", String.valueOf(1));
        map.put("appPlatformVersion", String.valueOf(UserSession.release));
        map.put("phoneModel", Build.MODEL);
        // "imei" is sent only when a device id is available.
        if (AndroidUtils.getDeviceId(this) != null) {
            map.put("imei", AndroidUtils.getDeviceId(this));
        }

        HttpRequest.cancelCall(loginCall);
        loginCall = HttpRequest.getWithParams(deliverLoginUrl, map, new ModelCallback<BaseModel<LoginModel>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<LoginModel> model) {
                if (!isDestroyedCompat()) {
                    hideLoading();
                    view.setEnabled(true);

                    // A success without a payload shows a login-error toast and stays on this
                    // screen.
                    if (model.object == null) {
                        showToast("登录异常", Toast.LENGTH_SHORT);
                    } else {

                        // Saves the session before opening MainActivity, and finishing keeps Back
                        // from returning to login.
                        UserSession.saveLogin(model.object.userId, model.object.accessToken, model.object.passportId, mobile);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }

            @Override
            protected void onError(@NonNull String message) {
                if (!isDestroyedCompat()) {
                    hideLoading();
                    view.setEnabled(true);

                    // Messages that mention the account or the password are shown as an error on
                    // the password field; all other messages are shown as a toast.
                    if (message.contains("账号") || message.contains("密码")) {
                        passwordEdit.setError(message);
                        passwordEdit.requestFocus();
                    } else {
                        showToast(message, Toast.LENGTH_SHORT);
                    }

                }
            }
        });
    }
}
