/*
 * Runs as the JobScheduler keep-alive job on API 21 and above. Each start re-initializes the push
 * SDK, starts MyLocationService when it is not running and records the trigger time. When the
 * system stops the job early, it schedules the job again and falls back to the repeating alarm.
 */
package com.syterio.cityexpress.push;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.lbs.MyLocationService;

/**
 * 辅助服务，即用于拉活主服务，当系统把主服务杀掉后，即接收到系统广播后，重启主服务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepLiveService extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        Context context=getApplicationContext();

        // Unlike KeepLiveReceiver, this initializes the push SDK without first checking whether
        // its service is running.
        PushManager.getInstance().initialize(context, PushService.class);//初始化个推
        PushManager.getInstance().registerPushIntentService(context,PushIntentService.class);
        if (!PushSettingsHelper.isServiceRunning("com.syterio.cityexpress.lbs.MyLocationService", context)) {
            startService(new Intent(context, MyLocationService.class));//启动定位
        }
        //写log看看触发情况
        PushSettingsHelper.saveJobTime(context,"JobService");
        // Returning false tells JobScheduler the work is already complete.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.error("KeepLiveService", "onStartJob");
        int timerSize=PushSettingsHelper.scheduleKeepAliveJob(getApplicationContext());
        // A count of zero or less from the scheduling call is treated as a failure and switches to
        // the 60-second alarm.
        if(timerSize<=0){//如果任务失败，执行轮询操作
            KeepLiveScheduler.setRepeatingAlarm(getApplicationContext());
        }
        // Returning true also asks JobScheduler to reschedule this job.
        return true;
    }
}
