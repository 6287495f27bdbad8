/*
 * Picks how the periodic keep-alive trigger is set. Below API 21 it is a repeating alarm that
 * broadcasts to KeepLiveReceiver; from API 21 on it is the job scheduled by PushSettingsHelper.
 */
package com.syterio.cityexpress.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * Schedules periodic keep-alive triggers, either via KeepLiveReceiver alarms or a keep-alive job.
 */
public class KeepLiveScheduler {
    /**
     * 放置下次alarm触发的方法，该方法在不同api实现方式不一样高于api21时使用JobService实现，否则采用AlarmManager实现
     * @param context
     *            context，内部会转换为应用的上下文
     */
    public static void scheduleKeepLive(Context context) {
        Context appContext = context.getApplicationContext();
        int sdk=Build.VERSION.SDK_INT;
        if(sdk<21){
            setRepeatingAlarm(appContext);//低版本的使用alarm拉活方式
        }else if(sdk>=21){//如果是21以上则使用jobService的拉活方式
            PushSettingsHelper.scheduleKeepAliveJob(appContext);
        }
    }

    /**
     * Sets the alarm for KeepLiveReceiver,
     *
     * @param context
     *            context，内部会转换为应用的上下文
     */
    static void setRepeatingAlarm(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, KeepLiveReceiver.class);
        intent.setAction("com.syterio.cityexpress.action.KEEPLEFT");
        // The fixed request code 168 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
        // call, so rescheduling replaces the previous alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 168, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This is an elapsed-realtime wakeup alarm: it first fires 60 000 ms from now and then
        // every 60 000 ms, waking the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (60 * 1000), (60 * 1000), pendingIntent);
    }
}
