/*
 * Shows a menu for choosing where to withdraw to. One row opens the treasure withdrawal screen and
 * the other opens the bank card list, both through UIHelper with this activity's context. The
 * layout is set before initView looks the rows up and registers the activity as their shared click
 * listener.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;

/** 提现 */
public class AC_Withdrawal extends BaseActivity implements View.OnClickListener {

    private RelativeLayout relativeLayoutCard, relativeLayoutTreasure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, or findViewById finds no rows.
        setContentView(R.layout.ac_withdrawal);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "提现", false);
        initView();
    }

    private void initView() {
        relativeLayoutTreasure = (RelativeLayout) findViewById(R.id.relativeLayoutTreasure);
        relativeLayoutCard = (RelativeLayout) findViewById(R.id.relativeLayoutCard);
        relativeLayoutCard.setOnClickListener(this);
        relativeLayoutTreasure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both rows share this listener, so the view id decides which screen opens; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.relativeLayoutTreasure:
                UIHelper.showWithdrawalTreasure(mContext);
                break;
            case R.id.relativeLayoutCard://提现到银行卡
                UIHelper.showMyBankCard(mContext);
                break;
            default:
                break;
        }
    }
}
