/*
 * Receives callbacks from the push SDK, which KeepLiveReceiver and KeepLiveService register as its
 * intent service. Payload messages and the client ID are passed to the shared PushMessageHandler
 * instance; the other callbacks are ignored.
 */
package com.syterio.cityexpress.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int i) {}
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        PushMessageHandler.getInstance().handleMessage(context,gtTransmitMessage);
    }
    @Override
    public void onReceiveClientId(Context context, String s) {
        PushMessageHandler.getInstance().handleClientId(context,s);
    }
    @Override
    public void onReceiveOnlineState(Context context, boolean b) {}
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {}
}
