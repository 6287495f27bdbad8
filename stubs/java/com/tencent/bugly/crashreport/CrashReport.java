// Stand-in for the Bugly crash report SDK: no-op (no crash reporting here).
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Empty here, whereas Bugly's real call starts catching and reporting crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppVersion(String version) {
        }

        public void setAppPackageName(String packageName) {
        }
    }
}
