/*
 * Tracks activities in two synchronized lists filled by its own lifecycle callbacks:
 * createdActivities from create to destroy, and startedActivities from start to stop. These lists
 * are used to find the top activity, to finish groups of activities and to choose where a re-login
 * prompt appears. onCreate sets the static instance, initializes the image loader and installs a
 * crash handler that finishes all activities and kills the process. It then registers the
 * callbacks, starts SDK setup on a worker thread and schedules KeepLiveScheduler.
 * PushMessageHandler is reset once no created activity remains.
 */
package com.syterio.cityexpress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.c.a.b;
import com.iflytek.cloud.SpeechUtility;
import com.mob.MobSDK;
import com.tencent.b.a.f.a_2;
import com.tencent.b.a.f.d;
import com.tencent.bugly.crashreport.CrashReport;
import com.syterio.cityexpress.activity.AddUsActivity;
import com.syterio.cityexpress.activity.ApplyDeliverActivity;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.api.ServerConfig;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.push.KeepLiveScheduler;
import com.syterio.cityexpress.push.PushMessageHandler;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.wxapi.WxConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks{

    /**
     * Kept in creation order, so the last element counts as the top activity; entries leave only
     * in onActivityDestroyed.
     */
    private final List<Activity> createdActivities = Collections.synchronizedList(new LinkedList<Activity>());
    /**
     * Holds activities between onStart and onStop; the last element is the most recently started
     * one.
     */
    private final List<Activity> startedActivities = Collections.synchronizedList(new LinkedList<Activity>());
    /**
     * Assigned in onCreate and read by the static getInstance and the anonymous callbacks below.
     */
    private static AppApplication instance;
    /**
     * Built on the first getWxApi call and reused afterwards.
     */
    private a_2 iwxApi ;
    /**
     * The re-login dialog in use; handleErrorCode checks it so a second dialog is not stacked, and
     * onDismiss clears it.
     */
    private AlertDialog loginDialog;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // With nothing tracked there is nothing to remove, so the push handler is reset just as
        // when the last activity goes.
        if (createdActivities == null || createdActivities.isEmpty()) {
            PushMessageHandler.getInstance().reset();
            return;
        }
        createdActivities.remove(activity);
        boolean isEmpty = createdActivities.isEmpty();
        // Example: with [Main, Detail] tracked, destroying Detail leaves Main, so no reset happens
        // until Main is destroyed too.
        if (isEmpty) {
            PushMessageHandler.getInstance().reset();
        }
    }


    /**
     * Checks the most recently created tracked activity against three screen classes; with none
     * tracked, instanceof on null yields false.
     */
    public synchronized boolean isLoginPageOnTop() {
        Activity topActivity = getTopActivity();
        return topActivity instanceof LoginActivity || topActivity instanceof ApplyDeliverActivity || topActivity instanceof AddUsActivity;
    }


    /**
     * 单例模式实现错误异常处理类对象
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The sender screens (ui/) show images through universal-image-loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
        // The crash handler passes a null exception list, which finishes every tracked activity,
        // and then ends the process so no activity outlives the crash.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ex.printStackTrace();
                finishActivitiesExcept((List)null);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        registerActivityLifecycleCallbacks(this);
        initSdks();

        // Uses instance, which is already assigned at the top of onCreate.
        KeepLiveScheduler.scheduleKeepLive(instance);
    }

    /**
     * SDK setup runs on a worker thread; lifecycle callbacks are registered beforehand in
     * onCreate, so every activity is tracked.
     */
    private void initSdks() {
        // Read here and captured as finals so the worker thread below can use them.
        final String packageName = getPackageName();
        final int pid = android.os.Process.myPid();
        new Thread() {
            @Override
            public void run() {

                String processName = getProcessName(pid);
                // 仅在主进程（或进程名未知时）上报崩溃
                final boolean flag = processName == null || processName.equals(packageName);

                // Crash reporter setup is posted back to the main looper, while the com.c.a.b,
                // SpeechUtility and MobSDK calls below run on this worker thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(instance);
                        // Uploads are enabled only when flag is true, meaning the main process or
                        // a process whose name could not be read.
                        userStrategy.setUploadProcess(flag);
                        userStrategy.setAppChannel("全渠道");
                        userStrategy.setAppVersion("3.4");
                        userStrategy.setAppPackageName("com.syterio.cityexpress");
                        // Debug mode is turned on in every ServerConfig environment except
                        // publish.
                        CrashReport.initCrashReport(instance, "YOUR_BUGLY_APP_ID",
                                ServerConfig.environment != ServerConfig.Environment.publish, userStrategy);

                    }
                });
                com.c.a.b.a(new b.b_2(instance,
                        "YOUR_UMENG_APP_KEY", "全渠道", com.c.a.b.a_2.E_UM_NORMAL));
                com.c.a.b.a(true);

                SpeechUtility.createUtility(instance, "appid="+ "YOUR_IFLYTEK_APP_ID");

                MobSDK.init(instance, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
            }
        }.start();
    }

    /**
     * cmdline is NUL-separated, and trim() strips the trailing NULs: "com.syterio.cityexpress\0"
     * becomes "com.syterio.cityexpress". An empty or unreadable file gives null.
     */
    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Closing in finally releases the reader even when readLine throws.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    /**
     * Finishes each tracked activity whose exact class is not listed, and a null list finishes all
     * of them. Classes are compared by identity, so a subclass of a listed class is still
     * finished. finish() only schedules destruction, so entries leave the list later in
     * onActivityDestroyed rather than during this loop.
     */
    public void finishActivitiesExcept(List<? extends Class> excepts) {
        if (createdActivities.size() > 0) {

                for (Activity a : createdActivities) {
                    if (excepts == null) {
                        a.finish();
                    } else {
                        Class except = a.getClass();
                        boolean excepted = false;
                        for (Class c : excepts) {
                            if (except == c) {
                                excepted = true;
                            }
                        }
                        if (!excepted) {
                            a.finish();
                        }
                    }
                }

        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        if (createdActivities.size() > 0) {

            for (Activity a : createdActivities) {
                a.finish();
            }

        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivitiesIn(List<? extends Class> includes) {
        if (createdActivities.size() > 0) {

                for (Activity a : createdActivities) {
                    Class in = a.getClass();
                    // An activity is finished once per matching entry, so a class listed twice
                    // calls finish() twice on it.
                    for (Class c : includes) {
                        if (in == c) {
                            a.finish();
                        }
                    }
                }

        }
    }

    /**
     * 移除Activity
     */
    public void finishActivity(Class<? extends Activity> cls) {
        // Only the first instance of that exact class in creation order is finished; later
        // instances stay.
        for (Activity a : createdActivities) {
            if (a.getClass() == cls) {
                a.finish();
                break;
            }
        }
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        Activity activity;
        // Holding the list's lock keeps the size check and the get together, safe from a
        // concurrent removal.
        synchronized (createdActivities) {
            if (createdActivities.size() > 0) {
                activity = createdActivities.get(createdActivities.size() - 1);
            } else {
                activity = null;
            }
        }
        return activity;
    }

    /**
     * 获取栈顶可见Activity
     */
    public Activity getTopStartedActivity() {
        Activity activity;
        if (startedActivities.size() > 0) {
            activity = startedActivities.get(startedActivities.size() - 1);
            // Walks up to the outermost parent, so an activity embedded in another resolves to the
            // one that hosts it.
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
        } else {
            activity = null;
        }
        return activity;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public a_2 getWxApi() {
        // The first call builds the object through d.a and passes WxConfig.appId to its a(String);
        // later calls return that same object.
        if (null == iwxApi) {
            iwxApi = d.a(getApplicationContext(), WxConfig.appId);
            iwxApi.a(WxConfig.appId);
        }
        if(null != iwxApi){
            LogUtil.debug("getIwxapi","初始化微信接口成功");
        }
        return iwxApi;
    }


    /**
     * token失效或其他登录问题弹窗处理
     */
    public void handleErrorCode(int errorCode) {
        LogUtil.debug("DeliverCheckUtil", "erroCode=" + errorCode);
        // Only code 20003 is acted on; any other code goes no further than the LogUtil.debug call,
        // which itself outputs nothing.
        if (errorCode == 20003) {
            // The session is cleared before any UI check, so logout happens even when no prompt
            // appears.
            UserSession.logout();
            if (instance.getTopActivity() instanceof LoginActivity) {
                return;
            }
            if (loginDialog != null && loginDialog.isShowing()) {
                return;
            }
            final Activity activity = instance.getTopStartedActivity();
            // No live started activity can host a dialog, so LoginActivity is opened straight from
            // the top created activity, if that one is still alive.
            if (activity == null || AndroidUtils.isActivityDestroyed(activity)) {
                Activity topActivity = instance.getTopActivity();
                if (topActivity != null && !AndroidUtils.isActivityDestroyed(topActivity)) {
                    LoginActivity.start(topActivity);
                }
                return;
            }
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The positive button opens LoginActivity from the current top activity; any
                    // other button finishes every tracked activity.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Activity a = instance.getTopActivity();
                        if (a == null || AndroidUtils.isActivityDestroyed(a)) {
                            return;
                        }
                        LoginActivity.start(a);
                    } else {
                        if (instance.createdActivities.size() > 0) {
                            for (java.util.Iterator iterator = instance.createdActivities.iterator();
                                    iterator.hasNext(); ) {
                                Activity a = (Activity) iterator.next();
                                a.finish();
                            }
                        }
                    }
                }
            };
            // The dialog is hosted by the top started activity, resolved to its outermost parent.
            loginDialog = new AlertDialog.Builder(activity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("重新登录")
                    .setMessage("您的登录状态异常，是否重新登录？")
                    .setPositiveButton("确定", onClickListener)
                    .setNegativeButton("取消", onClickListener)
                    .create();
            // Skips showing if the host was destroyed between the earlier check and here.
            if (!AndroidUtils.isActivityDestroyed(activity)){
                loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field lets the next 20003 build and show a fresh dialog.
                        loginDialog = null;
                    }
                });
                loginDialog.show();
            }
        }
    }
}
