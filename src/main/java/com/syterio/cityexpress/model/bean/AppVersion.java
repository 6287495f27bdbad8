/*
 * Plain holder for an app version's name, download address, version text, change log and integer
 * forced flag.
 */
package com.syterio.cityexpress.model.bean;

/**
 * app版本信息
 */
public class AppVersion {
    public String name;
    public String downloadUrl;
    public String version;
    public String versionLog;
    public int forced;
}
