// Stand-in for the Getui push SDK. There is no push server here: the client id is made once per
// install (SharedPreferences "getui_standin"), and a run puts a message in with the stand-in-only
// sendMessage(Context, String). Deliveries go to the registered GTIntentService and, in the old
// broadcast form, to action "com.igexin.sdk.action." + the manifest's PUSH_APPID meta-data
// (extras: int "action" 10001 with byte[] "payload", or 10002 with String "clientid").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> intentService;
    private boolean initialized;
    private boolean pushOn = true;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialize(context, null);
    }

    /** Starts the app's push service (if given) and delivers the client id. */
    public void initialize(Context context, Class<?> pushService) {
        if (pushService != null) {
            context.startService(new Intent(context, pushService));
        }
        initialized = true;
        String clientId = getClientid(context);
        Intent broadcast = broadcast(context, 10002);
        broadcast.putExtra("clientid", clientId);
        context.sendBroadcast(broadcast);
        if (intentService != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /** Once initialized, a newly registered service gets the client id. */
    public void registerPushIntentService(Context context, Class<?> service) {
        boolean changed = service != intentService;
        intentService = service;
        if (initialized && changed && service != null) {
            context.startService(new Intent(context, service)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
        }
    }

    public String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        return clientId;
    }

    /** Names this client for pushes sent to an alias; kept beside the client id. */
    public boolean bindAlias(Context context, String alias) {
        context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        return true;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    /** While off, messages are dropped. */
    public void turnOffPush(Context context) {
        pushOn = false;
    }

    /** Stand-in only: a pass-through message arriving from the push server. */
    public void sendMessage(Context context, String payload) {
        if (!pushOn) {
            return;
        }
        byte[] bytes = payload.getBytes(Charset.forName("UTF-8"));
        if (intentService != null) {
            context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_PAYLOAD, bytes));
        }
        Intent broadcast = broadcast(context, 10001);
        broadcast.putExtra("payload", bytes);
        context.sendBroadcast(broadcast);
    }

    private static Intent broadcast(Context context, int action) {
        String appId = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                appId = metaData.getString("PUSH_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("com.igexin.sdk.action." + (appId != null ? appId : "GETUI_APP_ID"));
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }
}
