/*
 * Lets the user withdraw an entered amount from one of two balances after confirming a six-digit
 * pay password. Tapping OK first finds out whether a pay password exists, using a per-user
 * preference or a server check whose result is then cached. With a password it opens a PIN dialog;
 * without one it offers to open the set-password screen. A full PIN is encrypted and sent with the
 * amount to a type-dependent endpoint. On success the app moves to a result screen. Both network
 * calls are cancelled and a destroyed flag mutes late callbacks once the view is gone.
 */
package com.syterio.cityexpress.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.PayAfterActivity;
import com.syterio.cityexpress.activity.mine.SetPayPwdActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PasswordEncryptor;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WithdrawsCashFragment extends BaseFragment {

    private EditText amountInput;
    /**
     * Read from the arguments and defaults to 0. Value 2 selects the reward remark and endpoint;
     * any other value selects the deposit ones.
     */
    private int type;
    /**
     * withdrawCall holds the password-exists check and feeCall the withdraw request. Each is
     * cancelled before it is reissued and again in onDestroyView.
     */
    private Call withdrawCall, feeCall;
    /**
     * Set in onDestroyView. Every network callback returns early while it is true, so none touches
     * views that are gone.
     */
    private boolean destroyed;
    /**
     * Built on first use and then reused for every head image load.
     */
    private RequestOptions headOptions;

    /**
     * The argument keys must match the ones read in onViewCreated. name and photoUrl may be null;
     * onViewCreated handles both cases.
     */
    public static WithdrawsCashFragment newInstance(double maxMoney, int type, String name, String photoUrl) {
        WithdrawsCashFragment fragment = new WithdrawsCashFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("maxMoney", maxMoney);
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putString("photoUrl", photoUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_withdraws_cash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset here because a new view can be created after onDestroyView has set the flag.
        destroyed = false;
        double maxMoney = getArguments().getDouble("maxMoney");
        type = getArguments().getInt("type", 0);
        String name = getArguments().getString("name");
        // Falls back to the session nickname. If that is also null, the nickname label keeps its
        // layout text.
        if (name == null)
            name = UserSession.getNickName();
        String headImg = getArguments().getString("photoUrl");
        // With no photo URL no image is loaded and the head view keeps its layout content.
        if (headImg != null) {
            ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
            ImageLoader.loadImageWithFragment(this, headImg, buildHeadOptions(iv_head), iv_head);
        }
        if (name != null) {
            TextView textView = (TextView) view.findViewById(R.id.tv_nickname);
            textView.setText(name);
        }
        ((HeaderOnbackBar) view.findViewById(R.id.header_bar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }, -1);
        amountInput = (EditText) view.findViewById(R.id.et_price);
        // The hint shows maxMoney as a Java double, so 100 appears as "100.0".
        amountInput.setHint("本次最多可以提现" + maxMoney + "元");
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                int userId = UserSession.getUserId();
                // Whether a pay password is set is cached per user id
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
                // The key is the user id as text, e.g. user 42 uses key "42". The default false
                // covers both "never checked" and "no password", so only a cached true skips the
                // server check.
                boolean hasPassword = prefs.getBoolean(String.valueOf(userId), false);
                if (hasPassword) {
                    showPasswordDialog(view);
                } else {
                    showLoading(false);
                    // Cancelling any earlier check keeps one check request in flight per fragment.
                    HttpRequest.cancelCall(withdrawCall);
                    withdrawCall = HttpRequest.get(ApiUrls.checkAccountPasswordExistUrl,
                            new ModelCallback<BaseModel<Boolean>>() {
                                @Override
                                protected void onSuccess(@NonNull BaseModel<Boolean> model) {
                                    if (destroyed)
                                        return;
                                    hideLoading();
                                    view.setEnabled(true);
                                    int userId = UserSession.getUserId();
                                    // The answer is cached under the same per-user key read above,
                                    // so a true result makes later taps skip the request.
                                    prefs.edit().putBoolean(String.valueOf(userId), model.object).apply();
                                    if (model.object) {
                                        showPasswordDialog(view);
                                    } else {
                                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (which == AlertDialog.BUTTON_POSITIVE) {
                                                    // Checked again at tap time because the dialog can
                                                    // outlive the activity.
                                                    if (AndroidUtils.isActivityDestroyed(activity)) {
                                                        return;
                                                    }
                                                    SetPayPwdActivity.start(activity, true);
                                                }
                                            }
                                        };
                                        // No dialog is shown if the activity has already been
                                        // destroyed.
                                        if (!AndroidUtils.isActivityDestroyed(activity))
                                            new AlertDialog.Builder(activity)
                                                    .setTitle("设置支付密码")
                                                    .setMessage("未设置密码，马上设置支付密码？")
                                                    .setCancelable(true)
                                                    .setNegativeButton("取消", onClickListener)
                                                    .setPositiveButton("设置", onClickListener)
                                                    .show();
                                    }
                                }

                                @Override
                                protected void onError(@NonNull String errorMsg) {
                                    // On a failed check, the error is shown and the password
                                    // dialog still opens. Nothing is cached, so the next tap
                                    // checks again.
                                    if (destroyed)
                                        return;
                                    hideLoading();
                                    showToast(errorMsg, Toast.LENGTH_SHORT);
                                    view.setEnabled(true);
                                    showPasswordDialog(view);
                                }
                            });
                }
            }
        });
    }

    private RequestOptions buildHeadOptions(View headview) {
        if (headOptions == null) {
            // Before layout the head view's width and height are 0, so both sides fall back to the
            // 36dp minimum. Larger measured sizes are kept as they are.
            int minPx = AndroidUtils.dpToPx(headview.getContext(), 36f);
            int minWidth = Math.max(headview.getWidth(), minPx);
            int minHeight = Math.max(headview.getHeight(), minPx);
            headOptions = new RequestOptions().
                    override(minWidth, minHeight).
                    circleCrop().
                    placeholder(R.drawable.uni_loading_circle_pic).
                    error(R.drawable.icon_wechat);
        }
        return headOptions;
    }

    @Override
    public void onDestroyView() {
        // Cancels both requests and sets the flag. The flag also stops callbacks that were already
        // delivered from touching the released view.
        HttpRequest.cancelCall(withdrawCall);
        HttpRequest.cancelCall(feeCall);
        destroyed = true;
        super.onDestroyView();
    }

    private void showPasswordDialog(final View view) {
        // An empty or non-numeric amount makes parseDouble throw. The error is then shown on the
        // field and no dialog opens.
        String amountStr = amountInput.getText().toString();
        final double amount;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException ex) {
            amountInput.setError("请输入合法的数字");
            amountInput.requestFocus();
            return;
        }
        // "12.5" opens the dialog, while "0" or "-3" sets the error on the field instead.
        if (amount > 0) {
            View passwordView = View.inflate(view.getContext(), R.layout.layout_passwordinputview, null);
            final PasswordInputView passwordInputView = (PasswordInputView) passwordView.findViewById(R.id.et_pwd);
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("支付密码")
                    .setView(passwordView)
                    .create();
            passwordInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Submission happens automatically on the sixth character; no confirm button
                    // is involved.
                    if (s.length() == 6) {
                        // Only the PasswordEncryptor output is passed on; the plain digits stay in
                        // the input view.
                        String password = PasswordEncryptor.encrypt(s.toString());
                        AndroidUtils.setKeyboardVisible(dialog.getContext(), passwordInputView, false);
                        // The keyboard is hidden and the dialog closed before the request starts,
                        // so only the loading state remains on screen.
                        dialog.cancel();
                        submitWithdraw(view, amount, password);
                    }
                }
            });
            dialog.show();
            // Opens the keyboard straight on the PIN field so digits can be typed without tapping
            // it first.
            AndroidUtils.showKeyboard(activity, passwordInputView);
        } else {
            amountInput.setError("提现金额必须大于1");
            amountInput.requestFocus();
        }
    }

    private void submitWithdraw(final View view, final double amount, String password) {
        showLoading(false);
        // The OK button stays disabled until the request fails or the server reports no success,
        // which blocks repeated taps.
        view.setEnabled(false);
        Map<String, String> params = new HashMap<>(4);
        // The amount is sent as String.valueOf(double): 12.5 becomes "12.5" and 100 becomes
        // "100.0".
        params.put("fee", String.valueOf(amount));
        params.put("remark", type == 2 ? "佣金提现" : "保证金提现");
        params.put("password", password);
        // Type 2 (the reward balance) uses remunerationWithdrawUrl and any other type (the
        // deposit) ordinaryWithdrawUrl.
        String withdrawUrl = type == 2 ?
                remunerationWithdrawUrl : ordinaryWithdrawUrl;
        // Cancelling the previous request means only the latest withdraw attempt can deliver a
        // result.
        HttpRequest.cancelCall(feeCall);
        feeCall = HttpRequest.getWithParams(withdrawUrl,
                params,
                new ModelCallback<BaseModel<String>>() {
                    @Override
                    protected void onSuccess(@NonNull BaseModel<String> model) {
                        if (destroyed)
                            return;
                        hideLoading();
                        // The server's message is toasted whether or not the withdraw succeeded.
                        showToast(model.object, Toast.LENGTH_SHORT);
                        if (model.success && !AndroidUtils.isActivityDestroyed(activity)) {
                            String prefix = "提现金额：";
                            // The result screen receives a text made of the label and the amount,
                            // plus the balance type. The host activity then finishes, so back does
                            // not return to this form.
                            PayAfterActivity.start(activity, prefix + amount + "元", type);
                            activity.finish();
                        } else {
                            view.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onError(@NonNull String errorMsg) {
                        if (destroyed)
                            return;
                        hideLoading();
                        view.setEnabled(true);
                        showToast(errorMsg, Toast.LENGTH_SHORT);
                    }
                });
    }
}
