/*
 * Sends the user from a fragment to ApplyDeliverActivity when the given DeliverInfoModel has apply
 * status 1 or 4. Null info, any other status, or a fragment without a live activity does nothing.
 */
package com.syterio.cityexpress.util;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.activity.ApplyDeliverActivity;
import com.syterio.cityexpress.fragment.BaseFragment;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;

public class DeliverChecker {


    public static void checkApplyStatus(BaseFragment fragment, DeliverInfoModel deliverInfo) {
        if (deliverInfo != null) {
            //申请状态为1或4时，跳转到申请页面
            LogUtil.debug("DeliverCheckUtil", "applyStatus=" + deliverInfo.applyStatus);
            if ((deliverInfo.applyStatus == 1 || deliverInfo.applyStatus == 4)
                    && fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null && !AndroidUtils.isActivityDestroyed(activity)) {
                    Intent intent = new Intent(activity, ApplyDeliverActivity.class);
                    intent.putExtra("applyStatus", deliverInfo.applyStatus);
                    // Starting from the fragment makes its onActivityResult receive request code
                    // 615; the current status travels in the "applyStatus" extra.
                    fragment.startActivityForResult(intent, 615);
                }
            }
        }
    }
}
