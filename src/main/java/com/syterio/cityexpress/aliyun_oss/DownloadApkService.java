/*
 * Downloads an APK on the IntentService worker thread, checks that it carries this app's package
 * name and signatures, and then opens the system installer or posts a notification that does.
 * onHandleIntent streams the body through an OkHttp client whose interceptor wraps the response
 * body to count bytes read. That counter and every outcome reach the main thread as Message codes
 * on one DownloadHandler. The handler shows progress on 1, remembers the file path on 100, offers
 * installation on 200, and on -1 deletes the remembered file and shows a failure that is cancelled
 * three seconds later. All notifications share id 0, so each replaces the one before.
 */
package com.syterio.cityexpress.aliyun_oss;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.util.AndroidUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Started with the extras downloadUrl and savePath; IntentService handles queued start intents one
 * at a time on a single background thread.
 */
public class DownloadApkService extends IntentService {
    public DownloadApkService() {
        super("DownloadApkService");
    }

    /**
     * Bound to the main looper in onCreate, so notification and toast work runs on the UI thread
     * while onHandleIntent blocks on the network; it also keeps apkPath between messages.
     */
    private DownloadHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new DownloadHandler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued on this handler, including a pending delayed cancel from a
        // failure, so none of them run after the service is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the icon of the archive at path as a 50 by 50 bitmap, or null when the file is
     * missing or no icon can be read from it.
     */
    private Bitmap loadApkIcon(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            Drawable d = file.exists() ? loadApkIconDrawable(file) : null;
            if (d != null) {
                bitmap = toBitmap(d);
            }
        }
        return bitmap;
    }

    private Bitmap toBitmap(Drawable d) {
        // RGB_565 has no alpha channel, so transparent parts of the icon are drawn over black, and
        // every drawable is stretched to the fixed 50 by 50 size.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Reads package info from the archive file rather than from an installed package; returns null
     * when the file can't be parsed.
     */
    private Drawable loadApkIconDrawable(File file) {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        Drawable d = null, d2 = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon resolve the icon resource
            // from this file instead of from an install location the archive doesn't have.
            appInfo.sourceDir = file.getAbsolutePath();
            appInfo.publicSourceDir = file.getAbsolutePath();
            try {
                d = appInfo.loadIcon(pm);
                // Falls back to PackageManager's application icon only when loadIcon returned
                // null; an exception from either call is logged and leaves that drawable null.
                if (d == null) {
                    d2 = pm.getApplicationIcon(info.applicationInfo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return d != null ? d : d2;
    }

    /**
     * When a started activity is still alive and the file exists, the installer is launched
     * directly from that activity and the progress notification is cleared; otherwise a
     * tap-to-install notification whose intent opens the same installer is posted instead.
     */
    private void showInstallNotification(final String savePath) {
        Activity activity = AppApplication.getInstance().getTopStartedActivity();
        File file = new File(savePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");// 格式
        if (AndroidUtils.isActivityDestroyed(activity) || !(file.exists() && file.isFile())) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String fileName = file.getName();
            // The content intent set here replaces the placeholder from createNotificationBuilder,
            // so tapping the notification opens the installer.
            NotificationCompat.Builder builder = createNotificationBuilder()
                    .setContentIntent(pendingIntent)
                    .setContentTitle("下载完成，请点击安装")
                    .setContentText(fileName);
            Bitmap largeIcon = loadApkIcon(savePath);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            Notification notification = builder.build();
            // Assigning flags replaces everything the builder set, including the ongoing flag,
            // leaving only auto-cancel so the notification can be dismissed and clears when
            // tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);
        } else {
            try {
                activity.startActivity(intent);
                cancelNotification();
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(activity, "安装失败." + file.delete(), Toast.LENGTH_SHORT).show();
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes whichever notification currently holds id 0, since progress, failure and install
     * notifications all use that id.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * Each call rebuilds and reposts the notification under id 0; FLAG_ONGOING_EVENT keeps it from
     * being swiped away while the download runs.
     */
    private void showProgressNotification(int progress) {
        Notification notification = createNotificationBuilder()
                .setContentTitle("正在下载...")
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * Common base for every notification here: launcher large icon, ongoing, and a placeholder
     * content intent, with title, text, progress and flags left to the caller.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
        return new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.icon_navigation)
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setContentIntent(createContentIntent());
    }

    /**
     * A bare ACTION_VIEW intent with no data, so a notification has a content intent until a
     * caller supplies a specific one.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * msg.obj must be the failure text; the bar uses msg.arg1, which stays zero for every failure
     * message sent here because they are built with obtainMessage(what, obj).
     */
    private void showFailureNotification(Message msg) {
        Notification notification = createNotificationBuilder()
                .setContentTitle("下载失败")
                .setContentText((String) msg.obj)
                .setProgress(100, msg.arg1, false)
                .build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * Message protocol: what 1 carries an Integer percent, 100 the path being written, 200 a
     * finished and verified path, and -1 the failure text.
     */
    private class DownloadHandler extends Handler {
        /**
         * Path recorded by message 100 so a later failure can delete the partial download; it is
         * not set when failure happens before the output file is opened.
         */
        private String apkPath;

        private DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // postProgress sends the percent boxed as an Integer, so this cast unboxes it.
                    int progress = (int)msg.obj;
                    showProgressNotification(progress);
                    break;
                }
                case 100: {
                    apkPath = (String)msg.obj;
                    break;
                }
                case 200: {
                    String savePath = msg.obj.toString();
                    showInstallNotification(savePath);
                    break;
                }
                case -1: {
                    // 下载失败时删除未完成的apk
                    if (apkPath != null && !new File(apkPath).delete()) {
                        LogUtil.error("apk", "有脏apk");
                    }
                    showFailureNotification(msg);
                    // The failure notification stays three seconds and is then removed.
                    final long chatReportDelay = 3000L;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelNotification();
                        }
                    }, chatReportDelay);
                    break;
                }
            }
        }
    }

    /**
     * Leaves the request untouched and swaps the response body for one that reports how much has
     * been read; a response without a body passes through unchanged.
     */
    private class ProgressInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ResponseBody body = response.body();
            if (body != null) {
                return response.newBuilder().body(new ProgressResponseBody(body)).build();
            } else {
                return response;
            }
        }

        private class ProgressResponseBody extends ResponseBody {
            private final ResponseBody body;
            private BufferedSource bufferedSource;

            private ProgressResponseBody(ResponseBody body) {
                this.body = body;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                // The wrapped source is created once and cached, so repeated source() calls share
                // one stream and one byte counter; byteStream() in onHandleIntent reads through
                // it.
                if (bufferedSource == null) {
                    bufferedSource = Okio.buffer(wrapSource(body.source()));
                }
                return bufferedSource;
            }

            private Source wrapSource(BufferedSource source) {
                return new ForwardingSource(source) {
                    private long totalBytesRead = 0L;
                    // Can be -1 when the server sends no length, and then the check below never
                    // posts progress.
                    private long contentLength = contentLength();
                    private long lastUpdateNanos = System.nanoTime();

                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // End of stream returns -1, which must not be added to the total.
                        totalBytesRead += (bytesRead == -1 ? 0 : bytesRead);
                        long nowNanos = System.nanoTime();
                        long deltaNanos = nowNanos - lastUpdateNanos;
                        final long updateIntervalNanos = 520833334L;
                        // Throttles posts to at most one per updateIntervalNanos; reads finishing
                        // within the interval after the last post are not reported.
                        if (deltaNanos > updateIntervalNanos && contentLength > 0) {
                            // The float keeps the fraction before rounding: 1023 of 2048 bytes
                            // gives 49.95 and rounds to 50, and 512000 of 2048000 gives 25.
                            int percent = Math.round(100f * totalBytesRead / contentLength);
                            postProgress(percent);
                            lastUpdateNanos = System.nanoTime();
                        }
                        return bytesRead;
                    }
                };
            }
        }
    }

    /**
     * Called from the worker thread that reads the body; sending through handler moves the
     * notification update onto the main looper.
     */
    private void postProgress(int progress) {
        handler.sendMessage(handler.obtainMessage(1, progress));
    }

    /**
     * 下载apk文件并提示安装
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so the blocking call and file writes below are
        // allowed there; each early return sends -1 with a reason.
        String downloadUrl = intent.getStringExtra("downloadUrl");
        final String savePath = intent.getStringExtra("savePath");
        if (AndroidUtils.isBlank(downloadUrl) || AndroidUtils.isBlank(savePath)) {
            handler.sendMessage(handler.obtainMessage(-1, "下载地址或保存路径未知"));
            return;
        }
        LogUtil.debug("onHandleIntent", "url=" + downloadUrl);
        LogUtil.debug("onHandleIntent", "path=" + savePath);
        File saveFile = new File(savePath);
        // An old file at the target path is deleted so the download starts fresh; otherwise the
        // parent directory is created, and a failure there is reported as a storage permission
        // problem.
        if (saveFile.exists()) {
            saveFile.delete();
        } else {
            File saveFileDir = saveFile.getParentFile();
            if (!saveFileDir.exists() && !saveFileDir.mkdirs()) {
                handler.sendMessage(handler.obtainMessage(-1, "存储空间读写权限被拒"));
                return;
            }
        }
        FileOutputStream output;
        try {
            output = new FileOutputStream(new File(savePath));
        } catch (IOException ex) {
            ex.printStackTrace();
            handler.sendMessage(handler.obtainMessage(-1, "apk无法保存"));
            return;
        }
        // Sent only once the output file exists, so the handler knows which file to delete if a
        // later step fails.
        handler.sendMessage(handler.obtainMessage(100, savePath));
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new ProgressInterceptor())// add listener for progress
                .build();
        ResponseBody body = null;
        try {
            Request request = new Request.Builder()
                    .url(downloadUrl)
                    .build();
            Response response = client.newCall(request).execute();
            // A non-2xx status closes the body and fails with the status code in the message.
            if (!response.isSuccessful()) {
                closeQuietly(response.body());
                handler.sendMessage(handler.obtainMessage(-1, "下载异常，服务器响应：" + response.code()));
                return;
            }
            body = response.body();
            if (body == null) {
                handler.sendMessage(handler.obtainMessage(-1, "空响应体"));
                return;
            }
            InputStream inputStream = body.byteStream();
            byte[] buffer = new byte[2048];
            int n;
            // Reading through the body's stream is what drives the progress counter in
            // ProgressResponseBody.
            while ((n = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                output.flush();
            }
            // Closed before the signature check so the archive on disk is complete when
            // PackageManager parses it; closing again in finally has no further effect.
            closeQuietly(output);
            // A mismatching archive is reported as failure, and the handler then deletes it
            // through the recorded path.
            if (!hasMatchingSignature(new File(savePath))) {
                handler.sendMessage(handler.obtainMessage(-1, "安装包校验失败"));
                return;
            }
            handler.sendMessage(handler.obtainMessage(200, savePath));
        } catch (IOException ex) {
            ex.printStackTrace();
            handler.sendMessage(handler.obtainMessage(-1, "网络异常"));
        } finally {
            closeQuietly(output);
            closeQuietly(body);
        }
    }

    /**
     * True only when the archive parses, has at least one signature, carries this app's package
     * name, and its signature set equals the installed app's; comparing HashSets ignores order and
     * duplicates.
     */
    private boolean hasMatchingSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes a possibly null resource, logging an IOException instead of throwing it, so cleanup
     * in finally can't replace the earlier outcome.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
