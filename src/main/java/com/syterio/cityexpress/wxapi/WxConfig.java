/*
 * Holds the app id and the app key, each chosen once by whether ServerConfig.environment is
 * publish.
 */
package com.syterio.cityexpress.wxapi;

import com.syterio.cityexpress.api.ServerConfig;

/**
 * 微信配置信息
 */
public class WxConfig {
    /**
     * Both values are computed when the class is initialised, so a later change to
     * ServerConfig.environment is not reflected here.
     */
    public static final String appId = resolveAppId();
    public static final String appKey = resolveAppKey();

    private static String resolveAppId() {
        if (ServerConfig.environment == ServerConfig.Environment.publish) {
            return "";
        } else {
            return "";
        }

    }

    private static String resolveAppKey() {
        if (ServerConfig.environment == ServerConfig.Environment.publish) {
            return "";
        } else {
            return "";
        }
    }

}
