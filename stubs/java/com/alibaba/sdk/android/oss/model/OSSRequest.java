// Stand-in for the Aliyun OSS SDK request base.
package com.alibaba.sdk.android.oss.model;

public abstract class OSSRequest {
}
