// Stand-in for the Aliyun OSS SDK progress callback (the stand-in reports no progress).
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
