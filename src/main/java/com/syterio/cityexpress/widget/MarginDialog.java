/*
 * Shows a centred dialog from the constructor alone, so the object itself keeps no state. The
 * close icon and the withdraw button share one listener, and either of them cancels the dialog.
 * Only the withdraw button then opens WithdrawsCashActivity with the amount.
 */
package com.syterio.cityexpress.widget;

import android.view.View;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.mine.WithdrawsCashActivity;
import com.syterio.cityexpress.util.AndroidUtils;

public class MarginDialog {
    public MarginDialog(final BaseActivity activity, final double amount, final boolean needClose){
        // Nothing is built or shown when the activity is null or already destroyed.
        if(activity==null||AndroidUtils.isActivityDestroyed(activity)){
            return;
        }
        final CenteredDialog dialog=new CenteredDialog(activity, R.layout.margin_dialog, R.style.DialogWithClose);
        View ivClose=dialog.findViewById(R.id.iv_close);
        View tvWithdrawsCash=dialog.findViewById(R.id.tv_withdraws_cash);
        View.OnClickListener listener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that comes after the activity is destroyed does nothing, and the dialog
                // is not even cancelled.
                if(AndroidUtils.isActivityDestroyed(activity)){
                    return;
                }
                dialog.cancel();
                int id=v.getId();
                if(id==R.id.tv_withdraws_cash){
                    // needClose is passed as 1 when true and 2 when false, as the third argument
                    // to WithdrawsCashActivity.start.
                    WithdrawsCashActivity.start(activity,amount,needClose?1:2);
                }
            }
        };
        ivClose.setOnClickListener(listener);
        tvWithdrawsCash.setOnClickListener(listener);
        if(!AndroidUtils.isActivityDestroyed(activity)){
            dialog.show();
        }
    }
}
