// Stand-in for the Baidu geocoder. There is no geocoding service here: every address resolves to
// the run's location setting (system property cityexpress.location =
// "lat,lng[,city[,district[,address[,province]]]]"), and every point to that setting's address.
// Results arrive on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * The option is never read and the result is always true; the SDK geocodes the given city and
     * address.
     */
    public boolean geocode(GeoCodeOption option) {
        String[] p = setting();
        final GeoCodeResult result = new GeoCodeResult(
                new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        String[] p = setting();
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(p.length > 4 ? p[4] : null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String[] setting() {
        return System.getProperty("cityexpress.location",
                "22.543099,114.057868,深圳市,福田区,深圳市福田区市民中心,广东省").split(",", 6);
    }
}
