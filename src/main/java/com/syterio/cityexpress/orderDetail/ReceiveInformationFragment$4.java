/*
 * Background job run on the fragment's single-thread executor. It compresses each chosen image
 * into the cache directory, builds an object key per image, and starts one OSS upload per image.
 * It then blocks on a latch that the upload callbacks count down. If every upload succeeded and
 * the view still lives, the comma-joined keys go to the fragment's sign request; otherwise
 * postResult reports failure on the main thread. Started tasks are kept in the fragment's
 * uploadTasks so they can be cancelled.
 */
package com.syterio.cityexpress.orderDetail;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageCompressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class ReceiveInformationFragment$4 implements Runnable {
    final ReceiveInformationFragment fragment;
    final List files;
    final File cacheDir;


    ReceiveInformationFragment$4(ReceiveInformationFragment fragment, List files, File cacheDir) {
        this.fragment = fragment;
        this.files = files;
        this.cacheDir = cacheDir;
    }

    final void postResult() {
        new Handler(Looper.getMainLooper()).post(new ReceiveInformationFragment$4$1(this));
    }

    @Override
    public void run() {
        // Key prefix: order 123 and user 7 give "images/signGoods/123/7-". A missing model puts
        // "unknown_order" in place of the order id.
        String key = "images/signGoods/" + (fragment.receiveModel == null ? "unknown_order" : fragment.receiveModel.orderId) +
                File.separator + UserSession.getUserId() + "-";
        Map<String, String> map = new ArrayMap<>();
        for (int i = 0; i < files.size(); i++) {
            File file = (File) files.get(i);
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            String suffix;
            // The suffix keeps its dot, so "a.png" gives ".png"; names with no dot, or whose only
            // dot is the first character, fall back to ".jpg".
            if (index > 0)
                suffix = fileName.substring(index);
            else suffix = ".jpg";
            // 压缩图片
            File newFile = ImageCompressor.create(file, new File(cacheDir, i + "-" + file.getName())).compress();
            // Compression writes to cacheDir under the file name prefixed with its index. A null
            // result keeps the original file.
            if (newFile != null) file = newFile;
            // The index keeps keys unique when two images get the same millisecond, so no map
            // entry is overwritten; each key maps to the local path to upload.
            map.put(key + System.currentTimeMillis() + "-" + i + suffix, file.getAbsolutePath());
        }
        final FragmentActivity activity = fragment.getActivity();
        // Rechecked after compression, which can take a while; a gone view or activity ends the
        // job with the failure report.
        if (AndroidUtils.isActivityDestroyed(activity) || !fragment.viewAlive) {
            postResult();
            return;
        }
        final OSS oss = OssClient.createOssClient(activity);
        fragment.cancelUploads();
        fragment.uploadTasks = new ArrayList<>();
        // One count per image. An empty file list gives zero, so await returns at once and an
        // empty key string is submitted.
        final CountDownLatch latch = new CountDownLatch(map.size());
        final AtomicBoolean success = new AtomicBoolean(true);
        final StringBuilder keys = new StringBuilder();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            if (keys.length() > 0) keys.append(",").append(entry.getKey());
            else keys.append(entry.getKey());
            OSSAsyncTask task = OssClient.uploadFile(oss, OssClient.ordersImageBucket, entry.getKey(), entry.getValue(),
                    new ReceiveInformationFragment$4$2(this, latch, success));
            // An upload that never started would never count the latch down, so the flag is
            // cleared and the await is skipped rather than blocking forever.
            if (task == null)
                success.getAndSet(false);
            else fragment.uploadTasks.add(task);
        }
        if (!success.get())
            postResult();
        else {
            try {
                // Blocks only this worker thread; uploadFuture.cancel(true) in the fragment
                // interrupts it.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                postResult();
                return;
            }

            // Submits the joined keys while the view is alive and every upload succeeded;
            // otherwise reports through postResult.
            if (fragment.viewAlive && success.get())
                ReceiveInformationFragment.submitSignFromUpload(fragment, keys.toString());
            else
                postResult();
        }
    }
}
