// Stand-in for the Aliyun OSS SDK put result.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult extends OSSResult {
}
