/*
 * Shows the account balance passed in by the caller, then reloads it from the server each time the
 * screen resumes. initView fills the balance and cash labels from the "balance" intent extra.
 * loadBalance later replaces the shared balance field and both labels with the server's value.
 * onClick reads that same field, so the prepaid-phone screen gets whichever value was set last,
 * while withdrawal is handed to UIHelper. Every failure path in loadBalance (network error, bad
 * JSON, any other exception) ends in the same failed-to-load toast.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.SystemTool;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AC_Balance
 * @Description: 账户余额
 */
@ContentView(R.layout.ac_remain_balance)
public class AC_Balance extends BaseActivity
        implements View.OnClickListener {


    private TextView mTextViewWithdrawal;
    private TextView mTextViewPrepaidMoney;
    private TextView mTextViewBalance;
    private TextView mTextViewCash;
    /**
     * Latest known balance as a raw string: first the intent extra, then the value from each
     * successful loadBalance response.
     */
    private String balance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection applies the @ContentView layout, so it must run before initView looks up views
        // by id.
        ViewUtils.inject(this);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "账户余额", false);
        initView();
    }

    private void initView() {
        mTextViewWithdrawal = (TextView) findViewById(R.id.textViewWithdrawal);
        mTextViewPrepaidMoney = (TextView) findViewById(R.id.textViewPrepaidMoney);
        mTextViewBalance = (TextView) findViewById(R.id.textViewBalance);
        mTextViewCash = (TextView) findViewById(R.id.TextViewCash);

        // This is only the caller's snapshot; onResume runs right after onCreate and starts a
        // reload that replaces it.
        balance = getIntent().getStringExtra("balance");
        mTextViewBalance.setText(SystemTool.formatMoney(balance, 2));
        mTextViewCash.setText(SystemTool.formatMoney(balance, 2));

        mTextViewPrepaidMoney.setOnClickListener(this);
        mTextViewWithdrawal.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, refreshes the figure when the user comes back from
        // the withdrawal or prepaid screens.
        loadBalance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewWithdrawal:// 提现
                UIHelper.showWithDrawal(mContext);
                break;
            case R.id.textViewPrepaidMoney:// 预付款手机充值
                Intent intent = new Intent(mContext, AC_Accounts_Prepaid_Phone.class);
                // Passes the current field, which is the server value if a load has already
                // succeeded and the intent extra otherwise.
                intent.putExtra("balance", balance);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * @return void    返回类型,不返回结果
     * @Description 加载账户余额
     */
    public void loadBalance() {
        // TreeMap keeps the parameters sorted by key (accessToken before accountId), so
        // getRequestParams always sees them in the same order.
        Map<String, String> map = new TreeMap<>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        RequestParams requestParams = HttpUtil.getRequestParams(map);
        HttpUtil.get("http://api.example:6161/Arrive/balanceController/getBalance", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(json);
                            int state = jsonObject.getInt("state");
                            // When checkStatus rejects the state, nothing here touches the labels
                            // and the previous balance stays on screen.
                            if (Constant.checkStatus(mContext, state)) {
                                String response_data_key = jsonObject.getString("response_data_key");
                                Gson gson = new Gson();
                                // Gson reads the field's text as a JSON string value and stores
                                // the result in the shared balance field, which both labels then
                                // show.
                                balance = gson.fromJson(response_data_key,new TypeToken<String>(){}.getType());
                                mTextViewBalance.setText(
                                        SystemTool.formatMoney(balance, 2));
                                mTextViewCash.setText(
                                        SystemTool.formatMoney(balance, 2));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(mContext, "获取账户余额失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }
}
