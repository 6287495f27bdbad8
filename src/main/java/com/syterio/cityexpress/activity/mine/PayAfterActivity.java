/*
 * Shows a confirmation screen after a cash movement, with the amount, a title and the current
 * time. start() launches it for a result with request code 1024, passing the amount string and a
 * flag. A negative flag selects recharge wording, and any other value selects withdrawal wording.
 * The OK button opens one of two account screens, chosen by whether the flag equals 2, after first
 * passing that screen's class to AppApplication.finishActivity.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayAfterActivity extends BaseActivity {

    private int withdrawsCashFlag; // 账户现金流向标志，小于0为充值，否则为提现

    /**
     * The money string is shown exactly as passed in; no formatting is applied here.
     */
    public static void start(Activity context, String money, int withdrawsCashFlag) {
        Intent intent = new Intent(context, PayAfterActivity.class);
        intent.putExtra("withdrawsCashFlag", withdrawsCashFlag);
        intent.putExtra("money", money);
        context.startActivityForResult(intent, 1024);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_pay_finish);
        initViews();
    }

    protected void initViews() {
        // A missing extra defaults to -1, which takes the recharge branch below.
        withdrawsCashFlag = getIntent().getIntExtra("withdrawsCashFlag", -1);
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(clickListener, -1);

        TextView title = (TextView) findViewOf(R.id.tv_1);
        TextView tv_time = (TextView) findViewOf(R.id.tv_time);
        TextView tv_money = (TextView) findViewOf(R.id.tv_money);

        String money = getIntent().getStringExtra("money");
        if (money != null) {
            tv_money.setText(money);
        }

        String time;
        if (withdrawsCashFlag < 0) {
            title.setText("充值成功");
            headerBar.setTitleText("充值成功");
            time = "充值时间：";
        } else {
            title.setText("提现成功");
            headerBar.setTitleText("提现成功");
            time = "提现时间：";
        }
        // The time shown is when this screen is created, not a value from the caller. It is
        // formatted as yyyy-MM-dd HH:mm with a fixed CHINA locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        time += format.format(new Date());
        tv_time.setText(time);

        findViewOf(R.id.btn_ok).setOnClickListener(clickListener);
    }

    /**
     * Handles the OK button and the left_btn id. The same listener is handed to the header bar's
     * back control.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    // Only a flag of exactly 2 leads to MyBalanceActivity; every other value,
                    // negative ones included, leads to MyMarginActivity. The target class is
                    // passed to finishActivity before a new instance is started.
                    if (withdrawsCashFlag == 2) {
                        AppApplication.getInstance().finishActivity(MyBalanceActivity.class);
                        startActivity(new Intent(PayAfterActivity.this, MyBalanceActivity.class));
                    } else {
                        AppApplication.getInstance().finishActivity(MyMarginActivity.class);
                        startActivity(new Intent(PayAfterActivity.this, MyMarginActivity.class));
                    }
                    finish();
                    break;
                case R.id.left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
