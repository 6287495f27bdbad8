/*
 * Asks the server for the latest app version and offers an update dialog when its version code is
 * higher than the installed one. Choosing to update either installs a matching APK already in the
 * public Downloads folder or starts DownloadApkService to fetch it. Declining a forced update
 * closes every activity. The activity is held only through a WeakReference, so each step after the
 * network reply checks that it is still alive and gives up quietly if not.
 */
package com.syterio.cityexpress.aliyun_oss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.model.bean.AppVersion;
import com.syterio.cityexpress.model.bean.BaseModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;

public class UpdateChecker {
    /**
     * 检查更新
     *
     * @param activity 上下文
     * @param showResult 是否显示结果
     */
    public static Call checkUpdate(final Activity activity, final boolean showResult) {
        // The callback can run after the activity is gone; the weak reference keeps the pending
        // request from holding it.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Map<String, String> params = new ArrayMap<>(3);
        params.put("appId", "2");
        params.put("appPlatform", "1");
        return HttpRequest.getWithParams(ApiUrls.appVersionUrl, params, new ModelCallback<BaseModel<AppVersion>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<AppVersion> responseModel) {
                AppVersion version = responseModel.object;
                showUpdateDialog(activityRef, version, showResult);
            }

            @Override
            protected void onError(@NonNull String errorMsg) {
                // Errors surface as a toast only when showResult is true; otherwise the check
                // fails silently.
                if (showResult) {
                    Activity activity = activityRef.get();
                    if (!AndroidUtils.isActivityDestroyed(activity)) {
                        Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Returns the shown dialog, or null when nothing was shown: no version, a destroyed activity,
     * unreadable package info, an unparsable version string, or no newer version.
     */
    private static AlertDialog showUpdateDialog(final WeakReference<Activity> activityRef, final AppVersion version, final boolean showResult) {
        if (version == null)
            return null;
        final Activity activity = activityRef.get();
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return null;
        }
        // 将服务器返回的最新的app下载地址保存到磁盘中
        activity.getSharedPreferences("CheckUpdateApk", Context.MODE_PRIVATE).edit()
                .putString("getAppVersion", version.downloadUrl)
                .apply();
        // Only versionCode is read from this, so GET_CONFIGURATIONS is enough.
        PackageInfo pi = getPackageInfo2(activity.getApplicationContext());
        if (pi == null)
            return null;
        int serverVersionCode;
        try {
            // The server's version field holds a version code as text; with installed code 57,
            // server "57" counts as current and only "58" or higher shows the dialog, while null
            // or non-numeric text aborts.
            serverVersionCode = Integer.parseInt(version.version);
        } catch (NullPointerException | NumberFormatException ex) {
            ex.printStackTrace();
            return null;
        }
        // 若最新版本不大于当前版本则不需要更新
        // 这里只对比versionCode
        if (pi.versionCode >= serverVersionCode) {
            if (showResult) {
                Toast.makeText(activity.getApplicationContext(), "当前版本已是最新", Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        // One listener serves both buttons: the dialog is closed first, then which tells them
        // apart.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();// 关闭对话框
                if (which == DialogInterface.BUTTON_POSITIVE) {// 点击 马上更新
                    downloadUpdate(activityRef, version);
                } else {// 点击 下次再说
                    // Declining a forced update closes all activities, so the old version can't be
                    // used further.
                    if (version.forced == 1) {
                        AppApplication.getInstance().finishAllActivities();
                    }
                }
            }
        };
        // A forced update also makes the dialog non-cancelable, so back or an outside tap can't
        // get past the buttons.
        return new AlertDialog.Builder(activity)
                .setTitle("发现新版本：" + version.name)
                .setMessage(version.versionLog)// 版本更新内容
                .setIcon(R.mipmap.ic_launcher)// 图标
                .setCancelable(version.forced != 1)
                .setPositiveButton("马上更新", dialogClickListener)
                .setNegativeButton("下次再说", dialogClickListener)
                .show();
    }

    /**
     * 从服务器下载安装包
     *
     * @param version 更新信息对象
     */
    private static void downloadUpdate(WeakReference<Activity> activityRef, AppVersion version) {
        if (version == null)
            return;
        Activity activity = activityRef.get();
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        // Parsed again because the version code names the file, for example version "58" is saved
        // as ytky_DIST58.apk in the public Downloads folder.
        int serverVersionCode;
        try {
            serverVersionCode = Integer.parseInt(version.version);
        } catch (NullPointerException | NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }
        // The APK goes to shared external storage, so nothing is attempted unless it is mounted.
        boolean storageState = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!storageState) {
            Toast.makeText(activity.getApplicationContext(), "sdcard空间不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // 存放到手机sd卡上
        final File saveApkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ytky_DIST" + serverVersionCode + ".apk");
        // A file left from an earlier download is reused only if it is this app's package, has
        // exactly the server version code and the same signatures; anything else is deleted and
        // downloaded again.
        if (saveApkFile.exists() && saveApkFile.isFile()) {
            PackageInfo packageInfo = activity.getPackageManager().getPackageArchiveInfo(saveApkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.packageName != null
                    && packageInfo.packageName.equals(activity.getPackageName())
                    && packageInfo.versionCode == serverVersionCode
                    && hasSameSignatures(activity.getApplicationContext(), packageInfo)) {
                // 本地apk已经存在，直接进行安装操作
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(saveApkFile), "application/vnd.android.package-archive");// 格式
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // If the installer can't be launched, the cached file is deleted so the next
                    // attempt downloads it afresh.
                    e.printStackTrace();
                    Toast.makeText(activity.getApplicationContext(), "安装失败." + saveApkFile.delete(), Toast.LENGTH_SHORT).show();
                    try {
                        saveApkFile.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return;
            } else {
                try {
                    saveApkFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (version.downloadUrl == null) {
            Toast.makeText(activity.getApplicationContext(), "下载路径不存在." + saveApkFile.delete(), Toast.LENGTH_SHORT).show();
        } else {
            // These extra names must match the ones read in DownloadApkService.onHandleIntent; the
            // download then proceeds without this activity.
            Intent intent = new Intent(activity, DownloadApkService.class);
            intent.putExtra("downloadUrl", version.downloadUrl);
            intent.putExtra("savePath", saveApkFile.getAbsolutePath());
            activity.startService(intent);
            Toast.makeText(activity.getApplicationContext(), "后台开始下载安装包", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same rule as DownloadApkService: an unsigned archive fails, and otherwise its signature set
     * must equal the installed app's, ignoring order.
     */
    private static boolean hasSameSignatures(Context context, PackageInfo archiveInfo) {
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null instead of throwing when this app's own package info can't be read.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
}
