/*
 * Server reply for the update check, with getters only. Gson matches the lowercase field names to
 * the JSON keys. Comparing versioncode and coverversion with the installed version code decides
 * between an optional and a required update.
 */
package com.syterio.cityexpress.bean;

/**
 * 版本更新信息，安装的版本低于 coverversion 时必须更新
 */
public class UpdateBean {
    private int versioncode;
    private int coverversion;
    private String downloadurl;
    private String updatelog;

    public int getVersioncode() {
        return versioncode;
    }

    public int getCoverversion() {
        return coverversion;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getUpdatelog() {
        return updatelog;
    }
}
