/*
 * Runs a service that initializes the push SDK on creation and, on its first start, registers the
 * shared push receiver for the push SDK's broadcast action plus an inner receiver for
 * appNotification.Action, both limited to senders holding APP_BROADCAST. The inner receiver brings
 * the app's launch activity forward with a jumpMessage extra when the app is not in the
 * foreground. On destruction it unregisters both and starts itself again.
 */
package com.syterio.cityexpress.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.Manifest;
import com.syterio.cityexpress.utils.SystemTool;

public class MessageSystem extends Service {
	private PushReceiver pushReceiver;
	private boolean isStop;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
		PushManager.getInstance().initialize(this);
		PushManager.getInstance().getClientid(this);
		Log.e("MS","oncreate");
		isStop = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// isStop guards registration so repeated start commands do not register the receivers
		// twice.
		if(isStop){
			pushReceiver = PushReceiver.getInstance();
			registerReceiver(pushReceiver, new IntentFilter("com.igexin.sdk.action.GETUI_APP_ID"), Manifest.permission.APP_BROADCAST, null);
			registerReceiver(bootReceiver, new IntentFilter("appNotification.Action"), Manifest.permission.APP_BROADCAST, null);
			isStop =false;
		}

		// START_REDELIVER_INTENT asks the system to recreate the service and redeliver the last
		// intent if its process is killed.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pushReceiver != null) {
			unregisterReceiver(pushReceiver);
		}
		if (bootReceiver != null) {
			unregisterReceiver(bootReceiver);
			isStop=true;
		}
		
		Intent intel=new Intent(MessageSystem.this, MessageSystem.class);
		startService(intel);
		
	}
	
	
	
	
	
	private BroadcastReceiver bootReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String packageName = "com.syterio.cityexpress";
			if(!SystemTool.isAppInForeground(context, packageName)){
				//在后台
				Log.i("NotificationReceiver", "the app process is dead");
    		    Intent mainActivityIntent = context.getPackageManager().
    		      	 getLaunchIntentForPackage(packageName);
    		    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
    		    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
    		      Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mainActivityIntent.putExtra("jumpMessage", true);
    		    context.startActivity(mainActivityIntent);
			}
		}
	};

}
