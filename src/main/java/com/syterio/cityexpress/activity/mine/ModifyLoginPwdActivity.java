/*
 * Changes the login password in one of two modes, chosen by whether the starting intent carries a
 * mobile number. Without a number the user is signed in: the old-password row and a forgot link
 * are shown, and a confirmed change calls the update-password endpoint, then logs out, closes the
 * other activities and opens LoginActivity. With a number the screen follows SMS verification,
 * sends the new password to the forget-password endpoint, and then closes. All three requests are
 * held in fields so they can be replaced and are cancelled in onDestroy.
 */
package com.syterio.cityexpress.activity.mine;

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
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.PasswordEncryptor;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ModifyLoginPwdActivity extends BaseActivity {
    private Call submitCall;
    private Call logoutCall;
    private Call resetPasswordCall;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private EditText oldPasswordEdit;

    /**
     * Null selects the change mode, which needs the old password; a non-null value selects the
     * reset mode and is the number sent to the server.
     */
    private String mobile;

    public static void start(Activity activity, String mobile) {
        Intent intent = new Intent(activity, ModifyLoginPwdActivity.class);
        // Leaving the extra out for null makes getStringExtra return null, which is how onCreate
        // recognises the change mode.
        if (mobile != null) {
            intent.putExtra("mobile", mobile);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_pwd);

        mobile = getIntent().getStringExtra("mobile");

        initViews();
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancelCall(submitCall);
        HttpRequest.cancelCall(logoutCall);
        HttpRequest.cancelCall(resetPasswordCall);
        super.onDestroy();
    }

    protected void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, -1);

        passwordEdit = findViewOf(R.id.et_psw);
        rePasswordEdit = findViewOf(R.id.et_re_psw);

        // The old-password row and forgot link appear only in change mode, so oldPasswordEdit
        // stays null in reset mode; the submit code reads it only on the mobile == null branch.
        if (mobile == null) {
            View oldPswView = findViewOf(R.id.ll_old_psw);
            oldPswView.setVisibility(View.VISIBLE);
            oldPasswordEdit = (EditText) oldPswView.findViewById(R.id.et_old_psw);
            View forgotButton = findViewOf(R.id.btn_forgot);
            forgotButton.setVisibility(View.VISIBLE);
            forgotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 找回登录密码
                    ForgetPayPwdGetVertifyCodeActivity.start(ModifyLoginPwdActivity.this, true, UserSession.getMobile());
                    // Restarts the flow through SMS verification with the login-password flag set.
                    // On success that screen reopens this activity with the number, in reset mode,
                    // so this instance is closed here.
                    ModifyLoginPwdActivity.this.finish();
                }
            });
            headerBar.setTitleText("修改登录密码");
        }

        findViewOf(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String password = passwordEdit.getText().toString();
                // Checks run in order: the password must not be blank, then the confirmation must
                // match. Each failure marks the offending field and returns before the button is
                // disabled.
                if (AndroidUtils.isBlank(password)) {
                    passwordEdit.setError("密码不能为空");
                    passwordEdit.requestFocus();
                    return;
                }
                final String rePassword = rePasswordEdit.getText().toString();
                if (!password.equals(rePassword)) {
                    rePasswordEdit.setError("2次输入密码不同");
                    rePasswordEdit.requestFocus();
                    return;
                }
                // The tapped button stays disabled while a request is pending. Every error
                // callback enables it again, and the success paths finish the activity instead.
                v.setEnabled(false);

                if (mobile == null) {
                    Map<String, String> params = new ArrayMap<>();
                    params.put("passportId", String.valueOf(UserSession.getPassportId()));

                    // This local shadows the field, which is null on this branch; it holds the
                    // signed-in user's number from UserSession and is left out of the request when
                    // absent.
                    String mobile = UserSession.getMobile();
                    if (mobile != null) {
                        params.put("mobile", mobile);
                    }

                    // Both passwords are encrypted before sending, and a null result leaves that
                    // key out rather than putting a null value in.
                    String oldPassword = PasswordEncryptor.encrypt(oldPasswordEdit.getText().toString());
                    if (oldPassword != null) {
                        params.put("oldPassword", oldPassword);
                    }

                    // rePassword equals password at this point, so either could be encrypted.
                    String newPassword = PasswordEncryptor.encrypt(rePassword);
                    if (newPassword != null) {
                        params.put("newPassword", newPassword);
                    }

                    // Fixed app and platform identifiers and device details go with the request;
                    // the device id is added only when AndroidUtils returns one.
                    params.put("appId", String.valueOf(2));
                    params.put("appVersion", String.valueOf(UserSession.getVersionCode()));
                    params.put("appPlatform", String.valueOf(1));
                    params.put("appPlatformVersion", String.valueOf(UserSession.release));
                    params.put("phoneModel", Build.MODEL);
                    String imei = AndroidUtils.getDeviceId(ModifyLoginPwdActivity.this);
                    if (imei != null) {
                        params.put("imei", imei);
                    }
                    params.put("userId", String.valueOf(UserSession.getUserId()));

                    HttpRequest.cancelCall(submitCall);
                    submitCall = HttpRequest.getWithParams(
                            ApiUrls.updatePasswordUrl, params, new ModelCallback<BaseModel<?>>() {
                                @Override
                                protected void onSuccess(@NonNull BaseModel<?> baseModel) {
                                    if (!isDestroyedCompat()) {
                                        showToast("密码修改成功", Toast.LENGTH_SHORT);
                                        // 退出登录
                                        Map<String, String> params = new ArrayMap<>();
                                        params.put("userId", String.valueOf(UserSession.getUserId()));
                                        params.put("deviceType", String.valueOf(UserSession.getUserAgent()));
                                        params.put("appPlatform", String.valueOf(1));
                                        // The logout after a successful change makes the user sign
                                        // in again through LoginActivity with the new password.
                                        HttpRequest.cancelCall(logoutCall);
                                        logoutCall = HttpRequest.getWithParams(
                                                ApiUrls.deliverLogoutUrl, params, new ModelCallback<BaseModel<?>>() {
                                                    @Override
                                                    protected void onSuccess(@NonNull BaseModel<?> baseModel) {
                                                        if (!isDestroyedCompat()) {
                                                            // Closes every other activity but keeps this one, so
                                                            // it can still start LoginActivity from its own
                                                            // context before finishing itself.
                                                            List<Class> excludedActivities = new ArrayList<>();
                                                            excludedActivities.add(ModifyLoginPwdActivity.class);
                                                            AppApplication.getInstance().finishActivitiesExcept(excludedActivities);
                                                            LoginActivity.start(ModifyLoginPwdActivity.this);
                                                            finish();
                                                        }
                                                    }

                                                    @Override
                                                    protected void onError(@NonNull String message) {
                                                        // If logout fails, the password has already been
                                                        // changed; the button is enabled again and the user
                                                        // stays on this screen.
                                                        if (!isDestroyedCompat()) {
                                                            showToast(message, Toast.LENGTH_SHORT);
                                                            v.setEnabled(true);
                                                        }
                                                    }
                                                });
                                    }
                                }

                                @Override
                                protected void onError(@NonNull String message) {
                                    if (!isDestroyedCompat()) {
                                        v.setEnabled(true);
                                        showToast(message, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                } else {
                    Map<String, String> params = new ArrayMap<>(7);
                    // In reset mode the encrypted password is put in without a null check, and no
                    // old password or session ids are sent; the intent's mobile identifies the
                    // account.
                    params.put("newPassword", PasswordEncryptor.encrypt(password));
                    params.put("mobile", mobile);
                    params.put("appPlatform", String.valueOf(1));
                    params.put("appPlatformVersion", String.valueOf(UserSession.release));
                    params.put("appId", String.valueOf(2));

                    HttpRequest.cancelCall(resetPasswordCall);
                    resetPasswordCall = HttpRequest.getWithParams(ApiUrls.forgetPwdUrl, params, new ModelCallback<BaseModel<?>>() {
                        @Override
                        protected void onError(@NonNull String message) {
                            if (!isDestroyedCompat()) {
                                v.setEnabled(true);
                                showToast(message, Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        protected void onSuccess(@NonNull BaseModel<?> baseModel) {
                            if (!isDestroyedCompat()) {
                                // Reset mode ends without logging out or opening the login screen;
                                // the activity just closes.
                                showToast("密码修改成功", Toast.LENGTH_SHORT);
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }
}
