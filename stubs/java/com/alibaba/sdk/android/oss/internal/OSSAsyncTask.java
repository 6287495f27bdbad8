// Stand-in for the Aliyun OSS SDK async task handle: cancel() stops its HTTP call (the callback
// then reports a ClientException).
package com.alibaba.sdk.android.oss.internal;

import okhttp3.Call;

public class OSSAsyncTask<T> {
    private Call call;
    private boolean canceled;

    /** Made by the stand-in OSSClient. */
    public OSSAsyncTask() {
    }

    /** Stand-in only: binds the HTTP call; false if the task was canceled before. */
    public synchronized boolean start(Call call) {
        this.call = call;
        return !canceled;
    }

    public synchronized void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }

}
