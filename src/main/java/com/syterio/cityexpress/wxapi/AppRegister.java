/*
 * Broadcast receiver that logs the action it received and passes the context and WxConfig.appId to
 * d.a, then calls a on the result with the same id.
 */
package com.syterio.cityexpress.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.b.a.f.d;
import com.syterio.cityexpress.LogUtil;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.error("AppRegister","ACTIOIN: "+intent.getAction());
        d.a(context,WxConfig.appId).a(WxConfig.appId);
    }

}
