// Stand-in for the Aliyun OSS SDK credential provider.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    /** The STS token to upload with; null when none could be had. */
    OSSFederationToken getFederationToken();
}
