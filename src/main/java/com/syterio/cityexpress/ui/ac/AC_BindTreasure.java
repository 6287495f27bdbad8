/*
 * Shows the withdrawal-account binding layout under a back-arrow action bar and has no input
 * handling of its own.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;

public class AC_BindTreasure extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_withdrawal_treasure_binding);
        ActionBarUtil.init(mContext, R.mipmap.arrow_back, "提现账号绑定", false);
    }
}
