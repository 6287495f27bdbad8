/*
 * Keeps the push service reachable: it checks whether a service is running, schedules a persisted
 * periodic JobScheduler job for KeepLiveService, and prompts the user to allow notifications and
 * background autostart. showAutoStartDialog first delegates to showNotificationDialog and only
 * asks about autostart when no notification dialog was shown, so one call produces at most one
 * dialog. Both dialogs are throttled by timestamps kept under separate keys in the
 * "JobShedulerTime" preferences, written by saveJobTime and read by getJobTime, which returns 0
 * for a key never written so the first prompt is never blocked.
 */
package com.syterio.cityexpress.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.util.AndroidUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 保持后台运行
 */
public class PushSettingsHelper {
    static boolean isServiceRunning(String runServiceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 services returned are checked; the class name compare ignores case.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(30);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo.service.getClassName().equalsIgnoreCase(runServiceName)) {
                return true;
            }
        }
        return false;
    }

    static int scheduleKeepAliveJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Context appContext = context.getApplicationContext();
                // A fixed job id of 1 means rescheduling replaces the existing job rather than
                // adding another one.
                JobInfo.Builder jobInfo = new JobInfo.Builder(1,
                        new ComponentName(appContext.getPackageName(), KeepLiveService.class.getName()));
                jobInfo.setPeriodic(60000);//1分钟执行一次
                jobInfo.setPersisted(true);//系统重启后仍有效
                JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                return jobScheduler.schedule(jobInfo.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 signals either a pre-Lollipop device or an exception while scheduling; otherwise the
        // scheduler's own result is returned.
        return -1;
    }


    /**
     * 检查自启动权限
     */
    public static Dialog showAutoStartDialog(final Activity activity) {
        if (activity == null || AndroidUtils.isActivityDestroyed(activity)) {
            return null;
        }
        Dialog dialog = showNotificationDialog(activity);
        if (dialog != null) {//先让用户开启通知
            return dialog;
        }
        //确保15分钟内只弹出一次
        long last = getJobTime(activity, "JobService");
        // Example: shown at 12:00, a call at 12:10 gives 600000 ms, not above 900000, so null is
        // returned; at 12:16 the dialog may appear again.
        if (System.currentTimeMillis() - last <= 15 * 60 * 1000) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Older devices get only a toast, and the method then returns null because no dialog
            // was built.
            Toast.makeText(activity, "应用后台运行受限，若杀死将无法自启", Toast.LENGTH_SHORT).show();
        } else {
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (which == DialogInterface.BUTTON_POSITIVE && !AndroidUtils.isActivityDestroyed(activity)) {
                        openAutoStartSettings(activity);
                    }
                }
            };
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("自启动管理")
                    .setMessage("后台运行权限可能被禁，会影响推送服务，请到系统自启动（后台）管理中检查是否已给本应用授予后台运行权限")
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton("马上检查", onClick)
                    .setNegativeButton("下次再说", onClick).show();
            // The timestamp is stored as soon as the dialog is shown, so the throttle applies
            // whichever button is pressed or if it is dismissed.
            saveJobTime(activity, "JobService");
        }
        return dialog;
    }

    public static Dialog showNotificationDialog(final Activity activity) {
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return null;
        }
        //确保10分钟内只弹出一次
        long last = getJobTime(activity, "isNotificationEnabled");
        // Example: with the last save at 12:00, calls before 12:10 return null; at exactly 12:10
        // the difference equals the limit and is not less, so the check continues.
        if (System.currentTimeMillis() - last < 10 * 60 * 1000) {
            return null;
        }
        //是否开启通知
        if (isNotificationEnabled(activity)) {
            return null;
        }
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (AndroidUtils.isActivityDestroyed(activity)) {
                    return;
                }
                // Unlike the autostart dialog, the time is saved only when a button is pressed and
                // the activity is still alive, so dismissing by other means leaves the prompt free
                // to reappear.
                saveJobTime(activity, "isNotificationEnabled");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            }
        };
        return new AlertDialog.Builder(activity).setTitle("应用通知管理")
                .setMessage("接单需要允许通知和设置锁屏通知，以便有新订单及时通知您")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("前往设置", onClick)
                .setNegativeButton("下次再说", onClick).show();
    }

    static void saveJobTime(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("JobShedulerTime", Context.MODE_PRIVATE);
        pref.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private static long getJobTime(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("JobShedulerTime", Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    /**
     * 判断是否可以发送Notification
     *
     * @param context context
     * @return true表示可以
     */
    private static boolean isNotificationEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = applicationInfo.uid;
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                // AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION are looked up by
                // reflection; the field is static, so the argument passed to get is ignored.
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE), value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            }
        } catch (ClassNotFoundException | NoClassDefFoundError | IllegalAccessException | NoSuchMethodException
                | NoSuchFieldException | InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            LogUtil.error("isNotificationEnabled", "出错了");
            e.printStackTrace();
        }
        // Pre-KitKat devices and any reflection failure report notifications as enabled, which
        // suppresses the notification dialog rather than nagging on an unknown state.
        return true;
    }

    /**
     * 跳转到各品牌后台可配置的界面
     */
    private static void openAutoStartSettings(Context context) {

        // The brand is lower-cased once; two brands must match exactly while the rest only need to
        // contain the vendor name.
        String brand = Build.BRAND.toLowerCase();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName componentName = null;
        if (brand.equals(("HONOR").toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.optimize.process.ProtectActivity");
        } else if (brand.equalsIgnoreCase("Xiaomi".toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (brand.contains("vivo".toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.iqoo.secure/.ui.phoneoptimize.AddWhiteListActivity");
        } else if (brand.contains("oppo".toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.coloros.safecenter/.startupapp.StartupAppListActivity");
        } else if (brand.contains("Meizu".toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
        } else if (brand.contains("samsung".toLowerCase())) {
            componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.ui.ram.RamActivity");
        }
        // An unmatched brand leaves the component null, so the intent names no target activity.
        intent.setComponent(componentName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {//抛出异常就直接打开设置页面
            // If the vendor settings screen cannot be started, the general system settings screen
            // is opened instead.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
