/*
 * Runs a sign-up screen. The user enters a phone number, an SMS code, a password twice and an
 * optional numeric invitation code; the SMS code is requested after an image captcha, then the
 * account is registered and logged in straight away. A single click listener routes taps by view
 * id to reloading the captcha, sending the SMS code, submitting or going back. A successful
 * registration chains into login(), which either saves the session and opens ApplyDeliverActivity
 * or hands the mobile and password back to the caller through finishWithResult. Each request is
 * kept in a Call field so it can be cancelled before a repeat and in onDestroy.
 */
package com.syterio.cityexpress.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.CaptchaUtil;
import com.syterio.cityexpress.util.NetworkUtils;
import com.syterio.cityexpress.util.PasswordEncryptor;
import com.syterio.cityexpress.util.PhoneUtils;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.LoginModel;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.TimeButton;

import java.util.Map;

import okhttp3.Call;

/**
 * 添加账户
 */

public class AddUsActivity extends BaseActivity {
    private EditText tel;
    private EditText code;
    private EditText pwd;
    private EditText ensurePwd;
    private EditText vImgCode;
    private EditText yqcode;
    private ImageView authCodeView;
    private TimeButton btn_get_code;
    /**
     * Each Call field holds the latest request of its kind so it can be passed to
     * HttpRequest.cancelCall before it is replaced and again in onDestroy.
     */
    private Call getCodeCall;
    private Call registerCall;
    private Call loginCall;
    private Call authCodeCall;

    @Override
    protected String[] getRequiredPermissions() {
        // CheckPermissionsActivity requests this on resume; its description there ties it to the
        // IMEI that login() sends as the imei parameter.
        return new String[]{"android.permission.READ_PHONE_STATE"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_us);
        initViews();
        // The captcha image is fetched once at start; after that, tapping the image fetches a
        // fresh one.
        loadAuthCode();
    }

    private void loadAuthCode() {
        // The earlier captcha call is handed to cancelCall before the field is overwritten, so the
        // field always tracks the newest load.
        HttpRequest.cancelCall(authCodeCall);
        authCodeCall = CaptchaUtil.loadCaptcha(authCodeView);
    }

    protected void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        // The header's back button shares clickListener, and its id is handled by the left_btn
        // case, which finishes the screen.
        headerBar.setOnBackClickListener(clickListener, -1);

        tel = (EditText) findViewOf(R.id.et_phone);
        code = (EditText) findViewOf(R.id.et_yzm);
        pwd = (EditText) findViewOf(R.id.et_pwd);
        ensurePwd = (EditText) findViewOf(R.id.et_pwd_ensure);
        btn_get_code = (TimeButton) findViewOf(R.id.btn_get_code);
        yqcode = (EditText) findViewOf(R.id.et_invitation_code);
        btn_get_code.setOnClickListener(clickListener);
        findViewOf(R.id.btn_sure).setOnClickListener(clickListener);

        vImgCode = (EditText) findViewOf(R.id.et_v_img_code);
        authCodeView = (ImageView) findViewOf(R.id.auth_code_view);
        ViewGroup.LayoutParams layoutParams = authCodeView.getLayoutParams();
        // The captcha view is sized from fixed values of 460 by 360, converted through
        // AndroidUtils.toScaledPx, and then laid out again.
        layoutParams.width = AndroidUtils.toScaledPx(460.0F);
        layoutParams.height = AndroidUtils.toScaledPx(360.0F);
        authCodeView.setLayoutParams(layoutParams);
        authCodeView.requestLayout();
        authCodeView.setOnClickListener(clickListener);
    }

    /**
     * Every tap on this screen lands here and is split by view id; v is the tapped view, which
     * submit disables and the register callbacks re-enable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.auth_code_view:
                    loadAuthCode();
                    break;
                case R.id.btn_get_code: {
                    final String phoneNumber = tel.getText().toString().trim();
                    // Both the SMS request and submit check the phone with
                    // PhoneUtils.isMobileNumber before any network call; on failure they mark the
                    // field and stop.
                    if (!PhoneUtils.isMobileNumber(phoneNumber)) {
                        tel.setError("手机号无效");
                        tel.requestFocus();
                        break;
                    }
                    // Copies whatever tag the captcha image carries onto the captcha input, so the
                    // tag travels with vImgCode into sendCaptcha.
                    vImgCode.setTag(authCodeView.getTag());
                    HttpRequest.cancelCall(getCodeCall);
                    // The 1 here matches the captchaType 1 sent with registration; btn_get_code is
                    // passed along as well, and onDestroy stops it.
                    getCodeCall = CaptchaUtil.sendCaptcha(phoneNumber, 1, vImgCode, btn_get_code);
                    hideKeyboard();
                }
                break;
                case R.id.btn_sure: {
                    final String phone = tel.getText().toString().trim();
                    if (!PhoneUtils.isMobileNumber(phone)) {
                        tel.setError("手机号码无效");
                        tel.requestFocus();
                        break;
                    }
                    final String verifyCode = code.getText().toString().trim();
                    // The SMS code must be exactly 4 characters after trimming; the characters
                    // themselves are not checked, so "12ab" passes here and is left for the server
                    // to judge.
                    if (verifyCode.length() != 4) {
                        code.setError("验证码无效");
                        code.requestFocus();
                        break;
                    }
                    final String checkPwd = pwd.getText().toString().trim();
                    if (AndroidUtils.isBlank(checkPwd)) {
                        pwd.setError("请输入密码     ");
                        pwd.requestFocus();
                        break;
                    }
                    final String pwdEnsure = ensurePwd.getText().toString().trim();
                    // Both fields are trimmed before comparison, so "abc " and "abc" count as
                    // equal.
                    if (!checkPwd.equals(pwdEnsure)) {
                        ensurePwd.setError("2次密码不一致     ");
                        ensurePwd.requestFocus();
                        break;
                    }
                    // Only the encrypted form is sent. If encrypt returns null, the password key
                    // is left out of both requests, while the plain confirmation text is kept for
                    // finishWithResult.
                    final String checkPwdSec = PasswordEncryptor.encrypt(checkPwd);

                    // The button is disabled and the dialog shown before the invitation code is
                    // checked, so each early exit below must re-enable the button and hide the
                    // dialog. Passing true lets the user dismiss the dialog.
                    v.setEnabled(false);
                    showLoading(true);

                    // A capacity of 8 covers the seven keys at most that are put here.
                    Map<String, String> params = new ArrayMap<>(8);
                    params.put("mobile", phone);
                    if (checkPwdSec != null) {
                        params.put("password", checkPwdSec);
                    }
                    final String address = NetworkUtils.getLocalIpAddress();
                    if (address != null) {
                        params.put("clientIp", address);
                    }
                    params.put("verificationCode", verifyCode);
                    params.put("captchaType", String.valueOf(1));
                    params.put("appId", String.valueOf(2));
                    // The invitation code is optional and not trimmed. When empty it is skipped;
                    // otherwise it must be at most 7 characters and parse as an int. For example,
                    // "1234567" is sent, while "12345678" and "12a" are rejected.
                    String userId = yqcode.getText().toString();
                    int length = userId.length();
                    if (length > 0) {
                        if (length > 7) {
                            yqcode.setError("邀请码不超过7位");
                            yqcode.requestFocus();
                            v.setEnabled(true);
                            hideLoading();
                            break;
                        }
                        try {
                            Integer.parseInt(userId);
                            params.put("invitationCode", userId);
                        } catch (NumberFormatException ex) {
                            yqcode.setError("邀请码为数字");
                            yqcode.requestFocus();
                            v.setEnabled(true);
                            hideLoading();
                            break;
                        }
                    }
                    // The previous register call is handed to cancelCall first, so a double submit
                    // keeps only the newest registration in the field.
                    HttpRequest.cancelCall(registerCall);
                    registerCall = HttpRequest.getWithParams(ApiUrls.regPassportUrl, params,
                            new ModelCallback<BaseModel<?>>() {
                                @Override
                                protected void onSuccess(@NonNull BaseModel<?> data) {
                                    // isDestroyedCompat() is true once the activity is destroyed, so this
                                    // branch runs only while the screen is live; after destroy the
                                    // result is dropped.
                                    if (!isDestroyedCompat()) {
                                        v.setEnabled(true);
                                        hideLoading();

                                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                                        // Login reuses the encrypted password; pwdEnsure is the
                                        // plain text that goes back to the caller if login does
                                        // not produce a session.
                                        login(phone, checkPwdSec, pwdEnsure);
                                    }
                                }

                                @Override
                                protected void onError(@NonNull String message) {
                                    v.setEnabled(true);
                                    hideLoading();

                                    // Server messages are matched by keyword. A message naming the
                                    // verification code marks the code field, and one naming the
                                    // phone marks the phone field; if both appear, both are marked
                                    // and the phone field ends up with focus.
                                    if (message.contains("验证码")) {
                                        code.setError(message);
                                        code.requestFocus();
                                    }
                                    if (message.contains("手机")) {
                                        tel.setError(message);
                                        tel.requestFocus();
                                    }
                                    // The toast is shown whether or not a field was marked.
                                    showToast(message, Toast.LENGTH_SHORT);
                                }
                            });
                    hideKeyboard();
                    break;
                }
                case R.id.left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the soft keyboard for four of the text fields; vImgCode and yqcode are not included.
     */
    private void hideKeyboard() {
        AndroidUtils.setKeyboardVisible(this, tel, false);
        AndroidUtils.setKeyboardVisible(this, code, false);
        AndroidUtils.setKeyboardVisible(this, pwd, false);
        AndroidUtils.setKeyboardVisible(this, ensurePwd, false);
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled and the countdown stopped before super.onDestroy, which sets the
        // destroyed flag that the callbacks check.
        HttpRequest.cancelCall(getCodeCall);
        HttpRequest.cancelCall(registerCall);
        HttpRequest.cancelCall(loginCall);
        HttpRequest.cancelCall(authCodeCall);

        btn_get_code.stop();
        super.onDestroy();
    }

    /**
     * Returns the phone number and the plain password to the caller with RESULT_OK; this is used
     * when registration succeeded but automatic login did not.
     */
    private void finishWithResult(String mobile, String password) {
        Intent intent = new Intent();
        intent.putExtra("mobile", mobile);
        intent.putExtra("password", password);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Logs in with the credentials just registered and adds device details: app version code,
     * device type, push client id, platform 1, OS release, model and IMEI. Optional values that
     * are null are left out.
     */
    private void login(final String mobile, final String checkPwdSec, final String pwdEnsure) {
        int appVersionCode = AndroidUtils.getAppVersionCode(this);
        int deviceType = AndroidUtils.getDeviceType(this);
        Map<String, String> params = new ArrayMap<>();
        params.put("mobile", mobile);
        params.put("appVersion", String.valueOf(appVersionCode));
        if (checkPwdSec != null) {
            params.put("password", checkPwdSec);
        }
        params.put("appId", String.valueOf(2));
        params.put("deviceType", String.valueOf(deviceType));
        String clientId = UserSession.getClientId();
        if (clientId != null) {
            params.put("deviceId", clientId);
        }
        params.put("appPlatform", String.valueOf(1));
        params.put("appPlatformVersion", String.valueOf(UserSession.release));
        params.put("phoneModel", Build.MODEL);
        String imei = AndroidUtils.getDeviceId(this);
        if (imei != null) {
            params.put("imei", imei);
        }
        HttpRequest.cancelCall(loginCall);
        // deliverLoginUrl is used unqualified and comes through the ApiUrls interface that
        // BaseActivity implements.
        loginCall = HttpRequest.getWithParams(deliverLoginUrl, params,
                new ModelCallback<BaseModel<LoginModel>>() {
                    @Override
                    protected void onSuccess(@NonNull BaseModel<LoginModel> data) {
                        if (!isDestroyedCompat()) {
                            hideLoading();

                            LoginModel object = data.object;
                            // A response without a login object falls back to returning the
                            // credentials, the same as onError does.
                            if (object != null) {
                                UserSession.saveLogin(object.userId, object.accessToken,
                                        object.passportId, mobile);
                                // 登录成功，进入申请页面
                                ApplyDeliverActivity.start(AddUsActivity.this, 1);
                                finish();
                            } else {
                                finishWithResult(mobile, pwdEnsure);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull String message) {
                        if (!isDestroyedCompat()) {
                            hideLoading();
                            // 自动登录失败
                            finishWithResult(mobile, pwdEnsure);
                        }
                    }
                });
    }
}
