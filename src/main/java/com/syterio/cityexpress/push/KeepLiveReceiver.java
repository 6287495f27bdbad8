/*
 * Restarts the push SDK and the location service from system broadcasts and from the keep-alive
 * alarm. onReceive first re-initializes the push SDK when its service is not running, whatever the
 * action. A boot broadcast then schedules the next keep-alive trigger through KeepLiveScheduler
 * and starts MyLocationService. A connectivity change goes to handleConnectivityChange, which
 * tells MyLocationService whether the network is available and warns the user when it is not. Any
 * other action, such as the alarm set by KeepLiveScheduler, only gets the push check.
 */
package com.syterio.cityexpress.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.lbs.MyLocationService;
import com.syterio.cityexpress.util.AndroidUtils;

/**
 * 辅助服务，即用于拉活主服务，当系统把主服务杀掉后，即接收到系统广播后，重启主服务
 */
public class KeepLiveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switch to the application context so the service starts and toasts below do not depend
        // on the short-lived receiver context.
        context=context.getApplicationContext();
        boolean isPushRunning=PushSettingsHelper.isServiceRunning("com.syterio.cityexpress.push.PushService", context);

        // This runs before the action check, so every broadcast this receiver gets can bring the
        // push service back.
        if(!isPushRunning) {
            PushManager.getInstance().initialize(context, PushService.class);
            PushManager.getInstance().registerPushIntentService(context, PushIntentService.class);
        }

        LogUtil.error("KeepLiveReceiver",isPushRunning+":"+intent.getAction());
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {//开机启动完成后，安排拉活并启动定位
            // The keep-alive chain starts at boot, because alarms set before a reboot do not
            // survive it.
            KeepLiveScheduler.scheduleKeepLive(context);//放置下次触发的方法
            if (!PushSettingsHelper.isServiceRunning("com.syterio.cityexpress.lbs.MyLocationService", context)) {
                context.startService(new Intent(context, MyLocationService.class));
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//判断网络连接状态
            handleConnectivityChange(context);
        }

    }

    /**
     * Always ends by starting MyLocationService with a boolean "AMapLocationClient" extra. It is
     * true when there is an active, available network, and false otherwise, including when there
     * is no active network at all.
     */
    private void handleConnectivityChange(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        Intent msgIntent = new Intent(context, MyLocationService.class);
        if (info != null && info.isAvailable()) {
            msgIntent.putExtra("AMapLocationClient", true);
            Toast.makeText(context, "网络已连接：" + info.getTypeName(),
                    Toast.LENGTH_SHORT).show();
            LogUtil.error("KeepLiveReceiver", "网络可用");
        } else {
            msgIntent.putExtra("AMapLocationClient", false);
            LogUtil.error("KeepLiveReceiver", "网络不可用");
            // A dialog needs an activity window, so the prompt is attached to the top started
            // activity rather than the application context; when there is none, a toast is shown
            // instead.
            Activity topActivity = AppApplication.getInstance()
                    .getTopStartedActivity();

            if (topActivity != null) {

                // 弹出对话框提示用户是否设置网络
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                    // Both buttons share this listener: only the positive one opens the wireless
                    // settings screen, and either one then dismisses the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent;
                            // API levels above 10 use the standard settings action; older ones
                            // address the settings component directly.
                            if (Build.VERSION.SDK_INT > 10) {
                                intent = new Intent(
                                        Settings.ACTION_WIRELESS_SETTINGS);
                            } else {
                                intent = new Intent();
                                ComponentName comp = new ComponentName(
                                        "com.android.settings",
                                        "com.android.settings.WirelessSettings");
                                intent.setComponent(comp);
                                intent.setAction("android.intent.action.VIEW");
                            }

                            // The activity is started from the dialog's activity context, so no
                            // new-task flag is needed. A failure to open settings is caught, so
                            // the dialog is still cancelled.
                            try{
                                AlertDialog ad= (AlertDialog) dialog;
                                ad.getContext().startActivity(intent);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        dialog.cancel();
                    }
                };
                AlertDialog alertDialog = new AlertDialog.Builder(topActivity)
                        .setTitle("没有网络").setMessage("网络断开，请重新连接网络！")
                        .setCancelable(true)
                        .setNegativeButton("取消", onClickListener)
                        .setPositiveButton("设置", onClickListener)
                        .create();
                // A destroyed activity can no longer show a dialog, so a toast is shown in its
                // place.
                if(AndroidUtils.isActivityDestroyed(topActivity)){
                    Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT)
                            .show();
                }else {
                    // show() can still fail if the activity's window goes away between the check
                    // and this call; the toast is the fallback.
                    try {
                        alertDialog.show();
                    }catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else {
                Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // Sent for both outcomes, so the location service hears of every connectivity change and
        // is started if it was not running.
        context.startService(msgIntent);
    }
}
