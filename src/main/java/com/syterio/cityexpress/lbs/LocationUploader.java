/*
 * Sends the logged-in user's current address and coordinates to the location-upload endpoint as a
 * GET request, tagged with the display name from UserSession.
 */
package com.syterio.cityexpress.lbs;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;

import java.util.concurrent.atomic.AtomicLong;

public class LocationUploader {

    public static void uploadLocation(String address, double latitude, double longitude,
                                      final AtomicLong lastUploadTime) {
        // getNickName returns null only when no userId is stored, as after logout, so nothing is
        // sent for a logged-out session.
        final String title = UserSession.getNickName();
        if (title == null)
            return;
        ArrayMap<String, String> params = new ArrayMap<>(4);
        params.put("title", title);
        params.put("Address", address);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        LogUtil.debug("uploadLocationForDeliver", "address=" + address + ";latitude=" +
                latitude + ",longitude=" + longitude);
        HttpRequest.getWithParams(ApiUrls.uploadLocationUrl, params, new ModelCallback<BaseModel<?>>(false) {
            @Override
            protected void onSuccess(@NonNull BaseModel<?> model) {
                // The timestamp comes from System.nanoTime, a monotonic clock, so it must be
                // compared with nanoTime and not with wall-clock time; it changes only when the
                // server reports success.
                if (lastUploadTime != null && model.success) {
                    lastUploadTime.set(System.nanoTime());
                    LogUtil.error("uploadLocationForDeliver", model.message);
                }
            }

            @Override
            public void onError(@NonNull String error) {
                // Errors are only logged, and lastUploadTime keeps its old value.
                LogUtil.error("uploadLocationForDeliver", error);
            }
        });
    }
}
