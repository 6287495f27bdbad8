/*
 * Logging helpers whose three methods ignore their arguments, so nothing is output.
 */
package com.syterio.cityexpress;

/**
 * 日志工具，当前不输出任何内容
 */
public class LogUtil {
    public static void error(String key, String value) {
    }

    public static void info(String key, String value) {
    }

    public static void debug(String key, String value) {
    }
}
