// Stand-in for the AMap location SDK client: startLocation reports the run's location setting
// (see AMapLocation) to the listener on the main thread, again every interval ms if an option
// with an interval was set, until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static AMapLocation lastLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private long interval;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            lastLocation = new AMapLocation();
            if (listener != null) {
                listener.onLocationChanged(lastLocation);
            }
            if (interval > 0) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        interval = option.interval;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }
}
