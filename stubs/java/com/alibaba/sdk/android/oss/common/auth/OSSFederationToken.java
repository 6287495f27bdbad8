// Stand-in for the Aliyun OSS SDK STS token (the stand-in upload sends only the security token;
// it signs nothing).
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {
    private final String securityToken;

    public OSSFederationToken(String accessKeyId, String secretKeyId, String securityToken, long expiration) {
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
