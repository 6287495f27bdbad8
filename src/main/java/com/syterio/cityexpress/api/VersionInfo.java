/*
 * Exposes the device's Android release string as a shared constant.
 */
package com.syterio.cityexpress.api;

import android.os.Build;

public interface VersionInfo {
    String release = Build.VERSION.RELEASE;
}
