// Stand-in for the Alipay SDK pay task. There is no payment service here: every payment ends
// unpaid, as if the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
