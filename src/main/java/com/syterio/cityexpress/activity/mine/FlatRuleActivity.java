/*
 * Lists platform help topics, each a text view that opens a fixed page in WebViewActivity when
 * tapped. The activity is the single click listener for every topic view and for the header's back
 * control, and onClick picks the page by view id. All listeners are registered once in onCreate,
 * right after the layout is set.
 */
package com.syterio.cityexpress.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.WebViewActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

public class FlatRuleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_rule);
        ((HeaderOnbackBar) findViewOf(R.id.header_bar)).setOnBackClickListener(this, -1);
        // Every topic view, like the header bar just above, reports to this activity's onClick, so
        // adding a topic means registering its view here and adding a matching case there.
        findViewById(R.id.tv_flat_manege_rule).setOnClickListener(this);
        findViewById(R.id.tv_flat_introduce).setOnClickListener(this);
        findViewById(R.id.tv_take_explain).setOnClickListener(this);
        findViewById(R.id.tv_prepaid_cash_withdrawal).setOnClickListener(this);
        findViewById(R.id.tv_activity).setOnClickListener(this);
        findViewById(R.id.tv_hot_question).setOnClickListener(this);
        findViewById(R.id.tv_Insurance_instructions).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Back goes through onBackPressed rather than finish, so any back handling
                // overridden in BaseActivity still runs.
                onBackPressed();
                break;
            case R.id.tv_flat_manege_rule:
                // The rules page is opened with startWithUrl and no explicit title, unlike every
                // other topic below.
                WebViewActivity.startWithUrl(this, "https://static.service.example/static/platform_rule.html");
                break;
            case R.id.tv_flat_introduce:
                // Each remaining topic passes its own display title alongside the page address.
                WebViewActivity.startWithTitleAndUrl(this, "平台介绍", "https://static.service.example/static/PlatformIntroduction.htm");
                break;
            case R.id.tv_Insurance_instructions:
                WebViewActivity.startWithTitleAndUrl(this, "保险说明", "https://static.service.example/static/Insurance_instructions.htm");
                break;
            case R.id.tv_take_explain:
                WebViewActivity.startWithTitleAndUrl(this, "接单操作", "https://static.service.example/static/SingleOrderOperation.htm");
                break;
            case R.id.tv_prepaid_cash_withdrawal:
                WebViewActivity.startWithTitleAndUrl(this, "充值与提现", "https://static.service.example/static/CashValue.htm");
                break;
            case R.id.tv_activity:
                WebViewActivity.startWithTitleAndUrl(this, "活动", "https://static.service.example/static/Activity.htm");
                break;
            case R.id.tv_hot_question:
                WebViewActivity.startWithTitleAndUrl(this, "热门问题", "https://static.service.example/static/HotIssues.htm");
                break;
            default:
                v.setOnClickListener(null);
                break;
        }
    }
}
