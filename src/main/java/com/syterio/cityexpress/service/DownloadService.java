/*
 * Downloads an APK from the URL in the start intent's "url" extra into a local file, shows its
 * progress in an ongoing notification, and opens the package installer when the download
 * completes. onStartCommand registers a receiver for the notification's pause button and delete
 * action, builds the notification, then starts a DownloadTask. The task reads the response on a
 * background thread and posts status codes to MyHandler, which updates the notification, shows
 * toasts, installs the APK, or removes the notification and stops the service. The receiver and
 * the download loop share the volatile isPause and isCon flags to pause and resume the transfer.
 */
package com.syterio.cityexpress.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

    /**
     * The same id is used to post, update and cancel, so every update replaces one notification.
     */
    private static final int NOTIFY_ID = 0;

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private DownloadBroadcastReceiver downloadBroadcastReceiver;
    private Context mContext;

    /**
     * Set by the receiver on resume; the download loop reopens the connection once and then clears
     * it.
     */
    private volatile boolean isCon;//控制当前的状态
    /**
     * While true, the download loop reads nothing and disconnects on each pass until the receiver
     * clears it.
     */
    private volatile boolean isPause;//控制当前的状态
    private String downloadUrl;
    private File downloadFile;
    /**
     * Kept so the delete action can cancel the running download.
     */
    private DownloadTask task;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself; the receiver and MyHandler cast this back to DownloadService.
        mContext = this;
        mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, starts no download.
        if (intent != null) {
            // Registered once per service instance; later start commands reuse it, and onDestroy
            // unregisters it.
            if (downloadBroadcastReceiver == null) {
                IntentFilter intentFilter = new IntentFilter(DownloadBroadcastReceiver.ACTION_ONCLICK);
                intentFilter.addAction(DownloadBroadcastReceiver.ACTION_DELETE);
                downloadBroadcastReceiver = new DownloadBroadcastReceiver();
                registerReceiver(downloadBroadcastReceiver, intentFilter);
            }
            // Each start command overwrites the URL and launches another task, replacing the task
            // reference used by the delete action.
            downloadUrl = intent.getExtras().getString("url");
            downloadApk();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        //创建状态通知栏
        setUpNotification();
        //启动线程开始执行下载任务
        downloadFile = FileUtils.getSaveFile(getString(R.string.app_name), "update.apk");
        // The File is the target file itself and is truncated when writing starts.
        task = new DownloadTask(mContext, downloadFile, new ProgressBar(mContext));
        // doInBackground returns null, so every outcome reaches the service only through handler
        // messages.
        task.execute(downloadUrl);
    }

    /**
     * 创建通知栏
     */
    private void setUpNotification() {
        int icon = R.mipmap.icon_tts;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();

        //通知栏显示所用到的布局文件
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, "一呼百送 正在下载...");

        //暂停/继续
        Intent buttonIntent = new Intent(DownloadBroadcastReceiver.ACTION_ONCLICK);
        // Both PendingIntents use request code 0 but differ by action, so they do not replace each
        // other.
        PendingIntent pendButtonPlayIntent = PendingIntent.getBroadcast(this, 0, buttonIntent, 0);
        contentView.setOnClickPendingIntent(R.id.pause, pendButtonPlayIntent);

        // 通知被清除时取消下载
        Intent deleteIntent = new Intent(DownloadBroadcastReceiver.ACTION_DELETE);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Ongoing keeps the notification from being swiped away while downloading; the delete
        // intent fires only when the user dismisses it.
        Notification notification = builder
                .setContent(contentView)
                .setOngoing(true)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(when)
                .setDeleteIntent(deletePendingIntent)
                .build();
        // Kept so the handler and receiver can edit its contentView and re-post it under
        // NOTIFY_ID.
        mNotification = notification;
        mNotificationManager.notify(NOTIFY_ID, notification);

    }

    /**
     * 安装新的apk
     */
    private void installApk() {
        String fileName = downloadFile.toString();
        File file = downloadFile;
        // If the file is missing, no installer is launched.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a service context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android" +
                    ".package-archive");
            startActivity(intent);
        }
    }

    /**
     * 利用AsyncTask实现异步加载任务
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * A Handler created without a looper binds to the constructing thread; the task is built
         * in onStartCommand, so messages are handled on the main thread.
         */
        private MyHandler<Context> mHandler;
        private File saveDir;
        /**
         * Lets onCancelled tell whether doInBackground ever ran; if it did, the loop and its
         * finally block already send CANCEL and FINISH.
         */
        private volatile boolean started;

        public DownloadTask(Context context, File saveDir,
                            ProgressBar progressBar) {
            this.saveDir = saveDir;
            mHandler = new MyHandler<Context>(context, progressBar);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!started) {
                mHandler.sendEmptyMessage(MyHandler.DOWN_CANCEL);
                mHandler.sendEmptyMessage(MyHandler.DOWN_FINISH);
            }
        }

        @Override
        protected String doInBackground(String... arg) {
            started = true;
            String downloadUrl = arg[0];
            FileOutputStream fosOutput = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            // Bytes written so far; also the start offset of the Range header on resume.
            int downloadedSize = 0;
            int progress = 0;
            try {
                URL url = new URL(downloadUrl);
                conn = getConnection(url);

                // Only 200 proceeds; any other code, including redirects, is reported as failure.
                if (conn.getResponseCode() == 200) {
                    mHandler.sendEmptyMessage(MyHandler.DOWN_START);
                    // If the length is unknown (-1), the size checks below are skipped and end of
                    // stream counts as success.
                    int fileSize = conn.getContentLength();
                    is = conn.getInputStream();
                    fosOutput = new FileOutputStream(saveDir, false);
                    byte buf[] = new byte[1024];// 缓冲区
                    // Reset at the start of each download so state from an earlier task does not
                    // carry over.
                    isPause = false;
                    isCon = false;
                    while (true) {
                        // Paused passes still reach the isCancelled check, so dismissing a paused
                        // notification ends the download.
                        if (isPause) {//暂停：断开连接，等待继续
                            conn.disconnect();
                        } else {
                            // Resumes from the written byte count, e.g. 40960 of 100000 bytes
                            // requests "bytes=40960-100000"; the output stream stays open and
                            // keeps appending.
                            if (isCon) {//恢复下载
                                isCon = false;
                                conn = getConnection(url);
                                conn.setRequestProperty("Range", "bytes="
                                        + downloadedSize + "-" + fileSize);
                                is = conn.getInputStream();
                            }
                            // 循环读取
                            int readsize = is.read(buf);
                            if (readsize > 0) {
                                fosOutput.write(buf, 0, readsize);
                                downloadedSize += readsize;
                                // A message is sent only when the percentage rises by more than
                                // one point: with 1000000 bytes, 2% is sent after 0, then 3% is
                                // skipped (3-2 is not > 1) and 4% is sent, so updates step by at
                                // least two points.
                                if ((int) (downloadedSize * 1.0 / fileSize * 100.0) -
                                        progress > 1) {
                                    progress = (int) (downloadedSize * 1.0 / fileSize * 100.0);
                                    Message msg = new Message();
                                    msg.what = MyHandler.DOWN_UPDATE;
                                    msg.getData().putInt("progress", (int) (downloadedSize * 1.0 /
                                            fileSize * 100.0));
                                    mHandler.sendMessage(msg);
                                }
                                // Success is reported as soon as the declared length is reached,
                                // without waiting for end of stream.
                                if (fileSize > 0 && downloadedSize >= fileSize) {
                                    mHandler.sendEmptyMessage(MyHandler.DOWN_SUCCESS);
                                    break;
                                }
                            } else if (readsize < 0) {
                                // End of stream short of the declared length is a failure; a
                                // complete or unknown-length body is a success.
                                if (fileSize > 0 && downloadedSize < fileSize) {
                                    mHandler.sendEmptyMessage(MyHandler.DOWN_FAILUE);
                                } else {
                                    mHandler.sendEmptyMessage(MyHandler.DOWN_SUCCESS);
                                }
                                break;
                            }
                        }
                        if (isCancelled()) {
                            mHandler.sendEmptyMessage(MyHandler.DOWN_CANCEL);
                            break;
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(MyHandler.DOWN_FAILUE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // getConnection returns null on IOException, and the NullPointerException that
                // follows also lands here as a failure.
                mHandler.sendEmptyMessage(MyHandler.DOWN_FAILUE);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Sent on every path after START, SUCCESS, FAILUE or CANCEL; the handler queue
                // keeps this order, so the install is launched before the notification is removed
                // and the service stops.
                mHandler.sendEmptyMessage(MyHandler.DOWN_FINISH);
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fosOutput != null) {
                        fosOutput.close();
                    }
                } catch (Exception ex) {
                }
            }
            return null;
        }

        /**
         * 10 s connect and 20 s read timeouts; returns null if the connection cannot be opened.
         */
        private HttpURLConnection getConnection(URL url) {
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);
                httpConnection.setRequestMethod("GET");
                httpConnection.setUseCaches(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return httpConnection;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Null when no start command with an intent ever arrived.
        super.onDestroy();
        if (downloadBroadcastReceiver != null) {
            unregisterReceiver(downloadBroadcastReceiver);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Turns the task's status codes into notification and service actions on the thread it was
     * created on.
     */
    static class MyHandler<T> extends Handler {
        public static final int DOWN_START = 0;
        public static final int DOWN_UPDATE = 1;
        public static final int DOWN_FINISH = 2;
        public static final int DOWN_SUCCESS = 3;
        public static final int DOWN_FAILUE = 4;
        public static final int DOWN_CANCEL = 5;

        /**
         * The referent is cast to DownloadService, so the context passed in must be the service.
         */
        WeakReference<Context> mContext;

        public MyHandler(Context t, ProgressBar progressBar) {
            mContext = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService theService = (DownloadService) mContext.get();
            switch (msg.what) {
                case DOWN_UPDATE:
                    int progress = msg.getData().getInt("progress");
                    // Edits the shared RemoteViews in place and re-posts the notification so the
                    // change shows.
                    RemoteViews contentview = theService.mNotification.contentView;
                    contentview.setTextViewText(R.id.tv_progress, progress + "%");
                    contentview.setProgressBar(R.id.progressbar, 100, progress, false);
                    theService.mNotificationManager.notify(NOTIFY_ID, theService.mNotification);
                    break;
                case DOWN_SUCCESS:
                    // FINISH arrives after this and removes the notification and stops the
                    // service.
                    theService.installApk();
                    break;
                case DOWN_FINISH://下载结束
                    theService.mNotificationManager.cancel(NOTIFY_ID);
                    // Stopping the service runs onDestroy, which unregisters the receiver.
                    theService.stopSelf();
                    break;
                case DOWN_FAILUE:
                    ToastUtils.showMessage(theService, "更新失败");
                    break;
                case DOWN_CANCEL:
                    ToastUtils.showMessage(theService, "用户取消");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Non-static so it can reach the service through the outer mContext.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_ONCLICK = "DownloadBroadcastReceiver.action.onclick";
        public static final String ACTION_DELETE = "DownloadBroadcastReceiver.action.delete";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_ONCLICK)) {
                DownloadService theService = (DownloadService) mContext;
                if (!theService.isPause) {//暂停
                    theService.isPause = true;
                    // Replacing the flags drops the ongoing state, so a paused notification can be
                    // swiped away, which fires ACTION_DELETE.
                    theService.mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    RemoteViews contentview = theService.mNotification.contentView;
                    contentview.setTextViewText(R.id.tips, "已暂停");
                    contentview.setImageViewResource(R.id.pause, R.mipmap.icon_continue);
                    theService.mNotificationManager.notify(NOTIFY_ID,
                            theService.mNotification);
                } else {//开始
                    theService.isPause = false;
                    // Makes the download loop reconnect with a Range header on its next pass.
                    theService.isCon = true;
                    RemoteViews contentview = theService.mNotification.contentView;
                    contentview.setTextViewText(R.id.tips, "正在下载");
                    // Restores the ongoing state so the notification cannot be swiped away while
                    // downloading.
                    theService.mNotification.flags = Notification.FLAG_ONGOING_EVENT;
                    contentview.setImageViewResource(R.id.pause, R.mipmap.icon_pause);
                    theService.mNotificationManager.notify(NOTIFY_ID,
                            theService.mNotification);
                }
            } else if (intent.getAction().equals(ACTION_DELETE)) {
                DownloadService theService = (DownloadService) mContext;
                // If doInBackground is running, the loop sees isCancelled on its next pass and
                // sends CANCEL, then FINISH from finally; otherwise onCancelled sends both.
                theService.task.cancel(true);
            }
        }
    }
}
