/*
 * Verifies the user's phone by SMS code before either resetting the login password or changing the
 * payment password, chosen by a flag in the starting intent. onCreate reads the flag and the
 * number, builds the views and loads an image captcha. The user types the image code, requests an
 * SMS code through CaptchaUtil, and submits it to the validate endpoint, after which the screen
 * hands off and closes. Each network call is kept in a field so that a repeat request cancels the
 * previous one, and onDestroy cancels all three.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.CaptchaUtil;
import com.syterio.cityexpress.util.PhoneUtils;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.TimeButton;

import java.util.Map;

import okhttp3.Call;

public class ForgetPayPwdGetVertifyCodeActivity extends BaseActivity {

    private ImageView authCodeView;
    private EditText imgCodeEdit;
    private EditText codeEdit;
    private TimeButton sendCodeButton;

    private TextView nextButton;
    /**
     * True sends success on to ModifyLoginPwdActivity, false to SetPayPwdActivity; the flag also
     * picks the title and tip text in initViews.
     */
    private boolean forgetLoginPwd;
    private Call sendCodeCall;
    private Call nextCall;
    private Call imgCaptchaCall;
    /**
     * Comes only from the intent and may be null or malformed, which the send-code branch checks
     * before requesting an SMS.
     */
    private String mobileNo;

    /**
     * The extra keys written here must match the ones read in onCreate; the flag key is spelled
     * forgetLoginPsw in both places.
     */
    public static void start(Activity activity, boolean forgetLoginPwd, String mobileNo) {
        Intent intent = new Intent(activity, ForgetPayPwdGetVertifyCodeActivity.class);
        intent.putExtra("forgetLoginPsw", forgetLoginPwd);
        intent.putExtra("mobileNo", mobileNo);
        activity.startActivity(intent);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.auth_code_view:
                    loadImageCaptcha();
                    break;
                case R.id.btn_get_verify_code:
                    // Without a valid number no SMS is requested, and the user is asked to enter
                    // the number on the login screen instead.
                    if (!PhoneUtils.isMobileNumber(mobileNo)) {
                        showToast("请前往登录界面填写接收验证码的手机号", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Copies the captcha image view's tag onto the image-code field before the
                    // field goes to sendCaptcha, so that call receives the typed code and the tag
                    // together.
                    imgCodeEdit.setTag(authCodeView.getTag());
                    HttpRequest.cancelCall(sendCodeCall);
                    // The type 4 here matches the captchaType sent in the validate request below;
                    // the two must stay in step.
                    sendCodeCall = CaptchaUtil.sendCaptcha(mobileNo, 4, imgCodeEdit, sendCodeButton);
                    break;
                case R.id.btn_next:
                    String code = codeEdit.getText().toString();
                    if (code.length() < 1) {
                        codeEdit.setError("请输入验证码");
                        codeEdit.requestFocus();
                        return;
                    }
                    // Stays disabled until the request settles so repeated taps cannot queue
                    // duplicate validations; onError enables it again, while success finishes the
                    // screen instead.
                    nextButton.setEnabled(false);
                    Map<String, String> params = new ArrayMap<>(4);
                    params.put("phone", mobileNo);
                    params.put("captchaType", "4");
                    params.put("captcha", code);
                    HttpRequest.cancelCall(nextCall);
                    nextCall = HttpRequest.getWithParams(
                            ApiUrls.validateCaptchaUrl, params, new ModelCallback<BaseModel<?>>() {
                                @Override
                                protected void onSuccess(@NonNull BaseModel<?> baseModel) {
                                    // The callback may arrive after the activity is destroyed, in
                                    // which case navigation is skipped.
                                    if (!isDestroyedCompat()) {
                                        if (forgetLoginPwd) {
                                            ModifyLoginPwdActivity.start(ForgetPayPwdGetVertifyCodeActivity.this, mobileNo);
                                        } else {
                                            SetPayPwdActivity.start(ForgetPayPwdGetVertifyCodeActivity.this, true);
                                        }
                                        finish();
                                    }
                                }

                                @Override
                                protected void onError(@NonNull String message) {
                                    if (!isDestroyedCompat()) {
                                        showToast(message, Toast.LENGTH_SHORT);
                                        nextButton.setEnabled(true);
                                    }
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pay_pwd_get_vertifycode);
        // Falls back to the field's initial value, false, when the extra is missing, which selects
        // the payment-password path.
        forgetLoginPwd = getIntent().getBooleanExtra("forgetLoginPsw", forgetLoginPwd);
        mobileNo = getIntent().getStringExtra("mobileNo");
        // Must run after the extras are read, since it uses forgetLoginPwd and mobileNo, and
        // before loadImageCaptcha, which needs authCodeView assigned.
        initViews();
        loadImageCaptcha();
    }

    private void loadImageCaptcha() {
        // Cancelling first means a tap during a running load replaces that load instead of racing
        // two loads into the same view.
        HttpRequest.cancelCall(imgCaptchaCall);
        imgCaptchaCall = CaptchaUtil.loadCaptcha(authCodeView);
    }

    private void initViews() {
        imgCodeEdit = findViewOf(R.id.et_v_img_code);
        authCodeView = findViewOf(R.id.auth_code_view);

        ViewGroup.LayoutParams params = authCodeView.getLayoutParams();
        // The captcha image is sized in code from fixed design values through toScaledPx,
        // overriding the layout's size.
        params.width = AndroidUtils.toScaledPx(460.0F);
        params.height = AndroidUtils.toScaledPx(360.0F);
        authCodeView.setLayoutParams(params);
        authCodeView.requestLayout();
        authCodeView.setOnClickListener(clickListener);

        codeEdit = findViewOf(R.id.et_code);
        sendCodeButton = findViewOf(R.id.btn_get_verify_code);
        nextButton = findViewOf(R.id.btn_next);

        sendCodeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);


        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(clickListener, -1);
        TextView tvTips = findViewOf(R.id.tv_tips);
        if (forgetLoginPwd) {
            headerBar.setTitleText("忘记密码");
            tvTips.setText("找回登录密码必须先验证手机");
        } else {
            tvTips.setText("修改支付密码必须先验证手机");
            headerBar.setTitleText("修改支付密码");
        }
        if (PhoneUtils.isMobileNumber(mobileNo)) {
            ((TextView) findViewOf(R.id.tv_mobile_no)).setText(mobileNo);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops callbacks for requests still in flight; the isDestroyedCompat checks guard against
        // any that still arrive.
        HttpRequest.cancelCall(sendCodeCall);
        HttpRequest.cancelCall(nextCall);
        HttpRequest.cancelCall(imgCaptchaCall);
        super.onDestroy();
    }
}
