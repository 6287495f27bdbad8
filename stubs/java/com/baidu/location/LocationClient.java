// Stand-in for the Baidu location SDK client: start() and requestLocation() report the run's
// location setting (see BDLocation) to the registered listeners on the main thread; with a scan
// span of 1000 ms or more start() repeats it until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private int scanSpan;
    private boolean started;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (started) {
                report();
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (scanSpan >= 1000) {
            handler.post(repeat);
        } else {
            requestLocation();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(repeat);
    }

    public boolean isStarted() {
        return started;
    }

    /** 0: request accepted; 1: the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    report();
                }
            }
        });
        return 0;
    }

    private void report() {
        BDLocation location = new BDLocation();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
