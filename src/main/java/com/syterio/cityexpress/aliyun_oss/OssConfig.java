/*
 * Bucket names for image uploads, fixed at initialization: test-prefixed names apply whenever the
 * server environment is anything other than publish.
 */
package com.syterio.cityexpress.aliyun_oss;

import com.syterio.cityexpress.api.ServerConfig;

public interface OssConfig {
    /**
     * 是否是测试环境
     */
    boolean isTestEnv = ServerConfig.environment != ServerConfig.Environment.publish;
    /**
     * 用户图片的存储空间名称
     */
    String usersImageBucket = isTestEnv ? "test-ytky-users-img" : "ytky-users-img";
    /**
     * 订单中图片的存储空间名称
     */
    String ordersImageBucket = isTestEnv ? "test-ytky-orders-img" : "ytky-orders-img";
}
