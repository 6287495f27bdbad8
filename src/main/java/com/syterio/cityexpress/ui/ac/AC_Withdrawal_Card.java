/*
 * Withdraws money to the Bank passed in the Intent and shows the card with its middle digits
 * masked, next to the balance, which is fetched again on every resume. Submitting parses the
 * amount and needs an MD5 pay password held in the password field. When that field is null, the
 * call opens a password dialog instead of posting, and the dialog's callback stores the hash and
 * calls sumbit again. If the account has no pay password, a set-and-confirm dialog pair leads to
 * an SMS captcha dialog that posts the new password. A rejected withdrawal clears the password so
 * the next attempt asks again.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Bank;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.Withdraw;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;
import com.syterio.cityexpress.utils.PasswordDialog;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 提现 提现到银行卡
 */
@ContentView(R.layout.ac_withdrawal_card)
public class AC_Withdrawal_Card extends BaseActivity {

    /**
     * Required: onCreate closes the screen without it, and init and sumbit read its number.
     */
    private Bank bank;

    @ViewInject(R.id.id_tv_balance_all)
    private TextView mineBalance;//总余额
    @ViewInject(R.id.id_tv_balance_available)
    private TextView mineBalanceAvailable;//可出款余额
    @ViewInject(R.id.id_tv_bank_of_deposit)
    private TextView tv_bankOfDeposit;
    @ViewInject(R.id.id_tv_true_name)
    private TextView tv_trueName;
    @ViewInject(R.id.id_tv_number)
    private TextView tv_number;
    @ViewInject(R.id.id_et_money)
    private EditText et_money;
    @ViewInject(R.id.buttonCardOk)
    private Button button;
    private double money;
    /**
     * MD5 of the entered pay password; null means the user must be asked before any withdrawal is
     * posted.
     */
    private String password;
    /**
     * Reassigned each time a captcha dialog is inflated, so the timer and the confirm button act
     * on the latest dialog's views.
     */
    private EditText et_catpcha;
    private MyCountdown mc;
    private Button btn_send_catpcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "提现到银行卡", false);
        bank = (Bank) getIntent().getSerializableExtra("bank");
        if (bank == null) {
            finish();
            // The return keeps init from running against a null bank after finish.
            return;
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the server balance replaces the cached value
        // that init showed.
        loadBalance();
    }

    @Override
    protected void onDestroy() {
        if (mc != null) {
            mc.cancel();
        }
        super.onDestroy();
    }

    private void init() {
        // The cached balance from the login info is shown until loadBalance answers; a null
        // balance is shown as "0", and both views show the same amount.
        String b = UserManager.getUserInfo().getAccount().getBalance();
        if (b == null) {
            b = "0";
        }
        mineBalanceAvailable.setText(SystemTool.formatMoney(b, 2));
        mineBalance.setText(SystemTool.formatMoney(b, 2));

        tv_bankOfDeposit.setText(bank.getBankOfDeposit());
        tv_trueName.setText(bank.getName());
        // Keeps the first and last four digits and puts a star for each digit between them, e.g.
        // "1234567890123456" becomes "1234********3456" (eight stars for i = 4 to 11).
        String cardNum = bank.getNumber().substring(0, 4);
        for (int i = 4; i < bank.getNumber().length() - 4; i++) {
            cardNum += "*";
        }
        cardNum += bank.getNumber().substring(bank.getNumber().length() - 4);

        tv_number.setText(cardNum);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbit();
            }
        });
    }

    private void sumbit() {
        try {
            // An empty or non-numeric entry throws NumberFormatException and only shows a hint;
            // "12.5" parses to 12.5.
            money = Double.parseDouble(et_money.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.showMessage(mContext, "请输入金额");
            return;
        }

        // The Withdraw is rebuilt on every call, including the re-entry from the password dialog,
        // so it always carries the current amount.
        Withdraw withdraw = new Withdraw();
        withdraw.setBankAccount(bank.getNumber());
        withdraw.setMoney(money);
        withdraw.setAccount(UserManager.getUserInfo().getAccount());

        // False on the first tap, which opens a dialog instead; the dialog's callback re-enters
        // sumbit, and that second pass posts.
        if (getPayPassword()) {
            // A TreeMap gives getRequestParamsSign the keys in sorted order: accessToken,
            // payPassword, withdrawJson.
            Map<String, String> map = new TreeMap<>();
            map.put("payPassword", password);
            map.put("withdrawJson", new Gson().toJson(withdraw, Withdraw.class));
            map.put("accessToken", UserManager.getUserInfo().getToken());

            RequestParams params = HttpUtil.getRequestParamsSign(map);
            HttpUtil.post("http://www.backend.example:6161/Arrive/withdrawController/applyForWithdraw", params,
                    new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Result result = Result.parsResult(responseInfo.result);
                    if (result.state == 0) {
                        ToastUtils.showMessage(mContext, "申请已提交，请耐心等候");
                        finish();
                    } else {
                        // Clears the stored hash so that the next submit asks for the password
                        // again.
                        password = null;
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
    }

    /** 获取支付密码 */
    private boolean getPayPassword() {
        boolean result = true;
        // Asking is asynchronous, so false stops the current submit; the answer arrives later
        // through the dialog callback.
        if (password == null) {//未输入密码
            result = false;
            inputPayPassword();
        }
        return result;
    }

    private void inputPayPassword() {
        String pay = UserManager.getUserInfo().getAccount().getPayPassword();
        // With no pay password on record, the set flow runs instead; once it finishes, the user
        // must tap submit again to withdraw.
        if (pay == null || pay.isEmpty()) {//未设置支付密码
            updatePeyPassword();
        } else {
            PasswordDialog.getInstance(AC_Withdrawal_Card.this, "请输入支付密码", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) v;
                    password = editText.getText().toString();
                    // The hash is stored, so the same hashed form is sent as payPassword on this
                    // and later submits until it is cleared.
                    password = MD5Util.MD5(password);
                    sumbit();
                }
            }).show();
        }
    }

    private void updatePeyPassword() {
        // Inside the anonymous listeners, this is the listener, so the activity is captured for
        // the nested dialog and the toast.
        final AC_Withdrawal_Card card = this;
        PasswordDialog.getInstance(this, "请设置新的支付密码", new View.OnClickListener() {
            // Kept in the first listener so that the confirm dialog's callback can compare against
            // it.
            private String password_1;

            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v;
                password_1 = editText.getText().toString();
                PasswordDialog.getInstance(card, "请确认新的支付密码", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v;
                        String password_2 = editText.getText().toString();
                        // A mismatch only shows a message; the user restarts by submitting again.
                        if (password_1.equals(password_2)) {
                            // Passes the plain text on; userSetPayPassword hashes it before
                            // sending.
                            inputcatpcha(password_2);
                        } else {
                            ToastUtils.showMessage(card, "两次输入密码不一致");
                        }
                    }
                }).show();
            }
        }).show();

    }

    private void userSetPayPassword(String password, String captcha) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("captcha", captcha);
        // Hashed with MD5, the same form sumbit sends when withdrawing.
        map.put("payPassword", MD5Util.MD5(password));
        map.put("accessToken", UserManager.getUserInfo().getToken());
        RequestParams params = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://www.backend.example:6161/Arrive/accountController/userSetPayPassword", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String json = responseInfo.result;
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (state == 0) {
                        ToastUtils.showMessage(mContext, "修改成功");
                        //模拟已设置
                        UserManager.getUserInfo().getAccount().setPayPassword("have_pay");
                    } else {
                        ToastUtils.showMessage(mContext, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(mContext, "修改失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showMessage(mContext, s + "失败");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /** 输入验证码 */
    private void inputcatpcha(final String password) {
        View view = getLayoutInflater().inflate(R.layout.dialog_captcha, null);
        btn_send_catpcha = (Button) view.findViewById(R.id.ButtonCaptchaSend);
        et_catpcha = (EditText) view.findViewById(R.id.editTextCaptcha);

        // Stops a timer left from an earlier captcha dialog so its ticks no longer run before a
        // new one is made.
        if (mc != null) {
            mc.cancel();
        }
        mc = new MyCountdown(60000, 1000);
        btn_send_catpcha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code goes to the account's getAccount() value with "86", not to the card
                // holder.
                SMSSDK.getVerificationCode("86", UserManager.getUserInfo().getAccount().getAccount());
                // 开始计时
                btn_send_catpcha.setEnabled(false);
                mc.start();
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        // The neutral button has no listener and only closes the dialog; the negative button,
        // labelled 确定, submits.
        builder.setNeutralButton("取消", null);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //验证短信
                userSetPayPassword(password, et_catpcha.getText().toString());
            }
        });
        AlertDialog dialog = builder.show();
        // Back and outside touches do not close the dialog, so only the two buttons dismiss it.
        dialog.setCancelable(false);
    }

    /** 获取余额信息 */
    public void loadBalance() {
        Map<String, String> map = new TreeMap<>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        // Balance queries use unsigned parameters, unlike the posts in this class, which are
        // signed.
        RequestParams params = HttpUtil.getRequestParams(map);

        HttpUtil.get("http://www.backend.example:6161/Arrive/balanceController/getBalance", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Constant.checkStatus decides whether the state counts as success; only then
                    // are both views overwritten.
                    if (Constant.checkStatus(mContext, state)) {
                        String str = jsonObject.getString("response_data_key");
                        // The value under "response_data_key" is parsed by Gson as a JSON string;
                        // any exception is caught and the texts shown before stay.
                        String balance = new Gson().fromJson(str, new TypeToken<String>() {
                        }.getType());
                        mineBalance.setText(SystemTool.formatMoney(balance, 2));
                        mineBalanceAvailable.setText(SystemTool.formatMoney(balance, 2));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failure is silent and leaves the balance that was shown before.
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Updates whichever captcha send button the btn_send_catpcha field points to when each
     * callback runs.
     */
    class MyCountdown extends CountDownTimer {

        public MyCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (btn_send_catpcha != null) {
                btn_send_catpcha.setText("重新发送");
                btn_send_catpcha.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (btn_send_catpcha != null) {
                // Integer division, e.g. 45300 ms left shows "倒计时：45s".
                btn_send_catpcha.setText("倒计时：" + millisUntilFinished / 1000 + "s");
            }
        }
    }
}
