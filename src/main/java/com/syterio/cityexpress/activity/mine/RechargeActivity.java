/*
 * Lets the user top up a deposit by entering an amount and choosing Alipay or WeChat Pay. On
 * creation it fetches the current deposit amount and shows it as the input hint. The confirm
 * button checks the amount and passes it to launchAlipay or launchWxPay. Each of those asks the
 * server for order data and hands it to the matching payment SDK. The three network calls are kept
 * in fields, so a repeat request replaces the previous one and onDestroy can cancel them all;
 * every callback returns early once the activity is destroyed.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.alipay.PayResult;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.WXPaymentInfoModel;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.wxapi.WxPayManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RechargeActivity extends BaseActivity {
    private EditText moneyInput;
    private RadioGroup payWayGroup;
    /**
     * Shared by the header back button and the confirm button, dispatching on the clicked view's
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.left_btn:
                    //返回
                    finish();
                    break;
                case R.id.btn_sure:
                    //确认支付
                    double fee = 0.00;
                    try {
                        // An empty or non-numeric field throws NumberFormatException, and the
                        // break inside the catch leaves the switch, so no payment starts. For
                        // example, "abc" shows the invalid-amount error, while "0.5" parses and is
                        // then stopped by the minimum check below.
                        fee = Double.parseDouble(moneyInput.getText().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        moneyInput.setError("请输入有效金额");
                        break;
                    }
                    // Amounts are in yuan with 1 as the minimum: 1 passes, while 0.99 is rejected
                    // and the field takes focus so the user can correct it.
                    if (fee < 1) {
                        moneyInput.setError("充值金额不能小于1元");
                        moneyInput.requestFocus();
                        break;
                    }
                    // Only the Alipay radio button selects Alipay; any other id, including -1 when
                    // nothing is checked, falls through to WeChat Pay.
                    int payWayId = payWayGroup.getCheckedRadioButtonId();
                    if (payWayId == R.id.btn_alipay) {
                        //支付宝
                        launchAlipay(fee);
                    } else {
                        launchWxPay(view, fee);
                    }
                    break;
            }
        }
    };

    /**
     * Plain launcher; the screen reads no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Views must be bound before the balance request, because its callback writes the hint
        // into moneyInput.
        initViews();

        HttpRequest.cancelCall(balanceCall);
        balanceCall = HttpRequest.get(cashDepositInfoUrl, new ModelCallback<BaseModel<Double>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<Double> model) {
                if (isDestroyedCompat()) {
                    return;
                }
                // Replaces the fixed 100-yuan hint set in initViews with the amount returned by
                // the server.
                moneyInput.setHint("保证金的金额为" + String.valueOf(model.object) + "元");
            }

            @Override
            protected void onError(@NonNull String message) {
                if (isDestroyedCompat()) {
                    return;
                }
                showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }

    private Call balanceCall;

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before super.onDestroy; the isDestroyedCompat checks in
        // the callbacks cover any response that is delivered anyway.
        HttpRequest.cancelCall(balanceCall);
        HttpRequest.cancelCall(alipayCall);
        HttpRequest.cancelCall(wxCall);
        super.onDestroy();
    }

    protected void initViews() {
        HeaderOnbackBar app_bar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        app_bar.setTitleText("我的保证金");
        app_bar.setOnBackClickListener(clickListener, -1);

        TextView tv1 = (TextView) findViewOf(R.id.tv_1);
        TextView tv2 = (TextView) findViewOf(R.id.tv_2);
        moneyInput = (EditText) findViewOf(R.id.et_money);
        Button btn_sure = (Button) findViewOf(R.id.btn_sure);
        btn_sure.setOnClickListener(clickListener);
        payWayGroup = (RadioGroup) findViewOf(R.id.rg_pay_way);

        tv1.setText("充值金额：");
        tv2.setText("支付方式");
        moneyInput.setHint("保证金的金额为100元");
        btn_sure.setText("确认支付");
    }

    private Call alipayCall;
    private Call wxCall;

    /**
     * Asks the server for an Alipay order string for fee, runs PayTask with it and acts on the
     * result status. The fee is sent as its double string, so 12.5 becomes "12.5".
     */
    private void launchAlipay(final double fee) {
        Map<String, String> params = new HashMap<>(3);
        params.put("fee", String.valueOf(fee));
        params.put("remark", "保证金支付宝充值");

        HttpRequest.cancelCall(alipayCall);
        // Cancelling the previous call first means a second tap replaces an outstanding order
        // request rather than producing two.
        alipayCall = HttpRequest.getWithParams(aliBondRechargeUrl, params, new ModelCallback<BaseModel<String>>(false) {
            @Override
            protected void onSuccess(@NonNull BaseModel<String> model) {
                if (isDestroyedCompat()) {
                    return;
                }
                PayTask payTask = new PayTask(RechargeActivity.this);
                String param = model.object;
                // PayTask.pay blocks until the Alipay flow returns, so the activity may be
                // destroyed meanwhile; that is why isDestroyedCompat is checked again.
                final PayResult payResult = new PayResult(payTask.pay(param, true));
                if (isDestroyedCompat()) {
                    return;
                }
                // The result handling touches views and starts an activity, so it is posted to the
                // main thread whichever thread this callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String resultStatus = payResult.getResultStatus();
                        // Only status 9000 is treated as success here: it opens the result screen
                        // with the amount, e.g. "充值金额：12.5元", and closes this one. Any other
                        // status shows the SDK's memo text.
                        if ("9000".equals(resultStatus)) {
                            PayAfterActivity.start(RechargeActivity.this, "充值金额：" + fee + "元", -1);
                            finish();
                        } else {
                            showToast(payResult.getMemo(), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            protected void onError(@NonNull String message) {
                if (isDestroyedCompat()) {
                    return;
                }
                showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Disables the clicked button while the WeChat order is requested; it is re-enabled when the
     * response or an error arrives. On success the order in model.object goes to WxPayManager, and
     * this screen closes once sendPayRequest returns true.
     */
    private void launchWxPay(final View view, double fee) {
        view.setEnabled(false);
        Map<String, String> params = new HashMap<>(3);
        params.put("fee", String.valueOf(fee));
        params.put("remark", "保证金微信充值");

        HttpRequest.cancelCall(wxCall);
        wxCall = HttpRequest.getWithParams(wxBondRechargeUrl, params, new ModelCallback<BaseModel<WXPaymentInfoModel>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<WXPaymentInfoModel> model) {
                if (isDestroyedCompat()) {
                    return;
                }
                view.setEnabled(true);
                WxPayManager manager = WxPayManager.getInstance();
                // Without the WeChat app installed, the flow stops here with a toast.
                if (!manager.isWxAppInstalled()) {
                    showToast("未安装微信App，不能完成支付", Toast.LENGTH_SHORT);
                    return;
                } else if (!manager.isPaySupported()) {
                    showToast("当前版本不支持微信支付，建议升级微信", Toast.LENGTH_SHORT);
                }
                WXPaymentInfoModel wxPaymentInfoModel = model.object;
                // A null payload means the server returned no signed order, so nothing is sent.
                if (wxPaymentInfoModel == null) {
                    showToast("订单签名失败", Toast.LENGTH_SHORT);
                } else if (manager.sendPayRequest(wxPaymentInfoModel)) {
                    finish();
                } else {
                    showToast("发起支付失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            protected void onError(@NonNull String message) {
                if (isDestroyedCompat()) {
                    return;
                }
                showToast(message, Toast.LENGTH_SHORT);
                view.setEnabled(true);
            }
        });
    }
}
