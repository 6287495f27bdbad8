// Stand-in for the Aliyun OSS SDK result base.
package com.alibaba.sdk.android.oss.model;

public abstract class OSSResult {
}
