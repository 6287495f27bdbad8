/*
 * Completion callback shared by every image upload of one sign attempt. Each success counts the
 * shared latch down once, so the waiting upload thread wakes only after all images finish. A
 * failure cancels the remaining uploads and drains the latch to zero so the waiter wakes at once.
 * It then clears the shared success flag and posts the error report.
 */
package com.syterio.cityexpress.orderDetail;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.syterio.cityexpress.LogUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class ReceiveInformationFragment$4$2 implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    final ReceiveInformationFragment$4 owner;
    final CountDownLatch latch;
    final AtomicBoolean success;


    ReceiveInformationFragment$4$2(ReceiveInformationFragment$4 uploadTask, CountDownLatch countdownlatch, AtomicBoolean atomicboolean) {
        owner = uploadTask;
        latch = countdownlatch;
        success = atomicboolean;
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        onUploadSuccess(request, result);
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        onUploadFailure(request, clientException, serviceException);
    }

    public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
        latch.countDown();
    }

    public void onUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
        if (clientException != null)
            clientException.printStackTrace();
        if (serviceException != null)
            serviceException.printStackTrace();
        // Holding the latch's monitor keeps two failure callbacks from cancelling and draining at
        // the same time.
        synchronized (latch) {
            owner.fragment.cancelUploads();
            while (latch.getCount() > 0) {
                latch.countDown();
                LogUtil.error("receiveInvoice", ">>>>未完成任务=" + "|||");
            }
        }
        // A false flag makes the waiting thread skip submitting the sign request.
        success.getAndSet(false);
        owner.postResult();
    }
}
