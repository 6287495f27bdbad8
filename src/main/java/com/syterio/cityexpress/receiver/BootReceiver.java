/*
 * On any broadcast it receives, initializes the push SDK with the given context and asks for the
 * client id, ignoring the returned value.
 */
package com.syterio.cityexpress.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent arg1) { 
		PushManager.getInstance().initialize(context);
		PushManager.getInstance().getClientid(context);
		 
	}

}
