/*
 * Service with no work of its own; because onBind returns null, clients cannot bind to it and can
 * only start it.
 */
package com.syterio.cityexpress.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推自定义推送服务，由PushManager.initialize启动
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
