/*
 * Turns push SDK payloads and client-id updates into server registration, order popups, spoken
 * text and notifications, all through the single instance returned by getInstance. handleMessage
 * reads the JSON "type": 20 builds an order from "content" field by field, any other value above 1
 * is spoken and posted as a notification, and anything else is parsed whole with Gson as an order.
 * All UI work is posted to a main-looper Handler, and the shared notifier is created lazily inside
 * those posted runnables, so it is only touched on the main thread. reset drops pending posts, the
 * reported client id, the notifier and the singleton itself.
 */
package com.syterio.cityexpress.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.activity.mine.MyBalanceActivity;
import com.syterio.cityexpress.activity.mine.MyMessageActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.OrderModel;
import com.syterio.cityexpress.model.bean.PushContent;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    private static PushMessageHandler instance;
    private Handler mainHandler;
    private String clientId;
    private OrderPushHandler notifier;

    /**
     * Clearing instance means the next getInstance call builds a fresh handler, while callers
     * still holding this object keep using its now-cleared fields.
     */
    public synchronized void reset() {
        clientId = null;
        if(mainHandler != null){
            // A null token removes every pending runnable, so no order popup or toast queued
            // before the reset still fires.
            mainHandler.removeCallbacksAndMessages(null);
        }
        instance = null;
        if (notifier != null) {
            notifier.release();
            notifier = null;
        }
    }

    private PushMessageHandler() {
    }

    public static PushMessageHandler getInstance() {
        if (instance == null) {
            synchronized (PushMessageHandler.class) {
                if (instance == null) {
                    instance = new PushMessageHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 保存个推clientId，已登录且与上次上报的不同时上报服务器
     */
    void handleClientId(Context context, final String id) {
        // The id is always stored locally; the server is only told when logged in and when the id
        // differs from the last one the server accepted.
        LogUtil.debug("handleReceiveClientId", id);
        UserSession.saveClientId(id);
        if (UserSession.isLoggedIn() && !id.equals(clientId)) {
            Map<String, String> map = new ArrayMap<>(2);
            map.put("deviceType", String.valueOf(UserSession.getUserAgent()));
            HttpRequest.getWithParams(ApiUrls.updateDeviceIdUrl, map,new ModelCallback<BaseModel<?>>(false) {
                @Override
                protected void onSuccess(@NonNull BaseModel<?> model) {
                    if(model.success){
                        // clientId only records an id after the server reports success, so a
                        // failed or rejected report leaves it unequal to id and the next callback
                        // retries.
                        clientId = id;
                    }
                }

                @Override
                protected void onError(@NonNull String error) {
                    // Clearing on error forces a re-report even if the same id arrives again.
                    clientId = null;
                }
            });
        }
    }

    synchronized void handleMessage(Context context, GTTransmitMessage pushMsg) {
        // Pushes are dropped silently while the login page is in front.
        if (AppApplication.getInstance().isLoginPageOnTop()) {
            LogUtil.debug("onReceiveMessageData", "当前界面不接收推送");
            return;
        }
        byte[] payload = pushMsg.getPayload();
        if (payload == null || payload.length == 0) {
            reportError("推送内容为空");
            return;
        }
        // Created on first use; handleOrderMessage relies on this having run because it posts to
        // mainHandler without its own null check.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        final Context appContext = context.getApplicationContext();
        String json = new String(payload);
        LogUtil.debug("onReceiveMessageData", json);
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-integer "type" throws JSONException and ends in the error toast
            // below.
            final int type = object.getInt("type");
            // Type 20 is tested first, so it never reaches the text-notification branch even
            // though 20 is greater than 1.
            if (type == 20) {
                handleOrderMessage(object.getJSONObject("content"));
                return;
            } else if(type > 1){
                final String content = object.getString("content");
                if(content == null){
                    reportError(type + "、" + json);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (notifier == null) {
                            notifier = new OrderPushHandler();
                        }
                        try {
                            // Speech failures are shown as a toast but do not stop the
                            // notification from being posted.
                            notifier.speak(content);
                        } catch (Exception e) {
                            OrderPushHandler.showToast(e.getMessage());
                        }
                        Intent toIntent;
                        // Example: type 3 opens the balance screen titled "提现成功", type 5 opens the
                        // message list titled "抢单成功"; a type such as 15 goes to the message list
                        // with an empty title.
                        if (type == 2||type==3||type==8 ||
                                type == 11) {
                            //充值成功、提现成功、退款提醒、购买保险提醒
                            toIntent = new Intent(appContext, MyBalanceActivity.class);
                        } else {
                            toIntent = new Intent(appContext, MyMessageActivity.class);
                        }
                        toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The pushed type travels to the opened screen as the "requestCode" extra.
                        toIntent.putExtra("requestCode", type);
                        OrderPushHandler.showNotification(type, appContext, toIntent,
                                getMessageTitle(type), content);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reportError(e.getMessage());
            return;
        }
        // Reached only for types 1 and below: the whole payload, not just "content", is mapped
        // onto PushContent and its content field is taken as the order.
        final OrderModel order;
        try {
            Gson gson = new Gson();
            PushContent content = gson.fromJson(json, PushContent.class);
            // An empty payload mapping or a missing content object is reported with the raw JSON
            // for inspection.
            if (content == null || content.content == null) {
                reportError("json=" + json);
                return;
            }
            order = content.content;
        } catch (JsonSyntaxException e) {
            LogUtil.error("onReceiveMessageData", e.getMessage());
            reportError(e.getMessage());
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier == null) {
                    notifier = new OrderPushHandler();
                }
                notifier.showOrder(order);
            }
        });
    }

    /**
     * Every listed field is required; one missing or mistyped key aborts the whole order with a
     * single error toast instead of showing a partial order.
     */
    private void handleOrderMessage(JSONObject content) {
        final OrderModel order = new OrderModel();
        // Orders from this path are always marked with expressOrderType 2.
        order.expressOrderType = 2;
        try {
            order.orderId = content.getInt("orderId");
            order.senderLatitude = content.getString("senderLatitude");
            order.senderLongitude = content.getString("senderLongitude");
            order.orderTypeName = content.getString("orderTypeName");
            order.senderName = content.getString("senderName");
            order.senderAddress = content.getString("senderAddress");
            order.pickUpTime = content.getString("pickUpTime");
            order.itemTypeName = content.getString("itemTypeName");
            order.projectedRevenue = content.getDouble("projectedRevenue");
            order.increaseCommission = content.getDouble("increaseCommission");
            order.guaranteedPrice = content.getDouble("guaranteedPrice");
        } catch (JSONException e) {
            reportError("解析推送消息失败");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (notifier == null) {
                    notifier = new OrderPushHandler();
                }
                notifier.showOrder(order);
            }
        });
    }

    /**
     * Can run before handleMessage creates the Handler, so it creates one itself; the toast is
     * posted because this may be called off the main thread.
     */
    private void reportError(final String message) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OrderPushHandler.showToast(message);
            }
        });
    }

    /**
     * Types outside 2 to 11 fall through the switch and yield an empty title.
     */
    private String getMessageTitle(int type) {
        String title = "";
        switch (type) {
            case 2:
                title = "充值成功";
                break;
            case 3:
                title = "提现成功";
                break;
            case 4:
                title = "处罚提醒";
                break;
            case 5:
                title = "抢单成功";
                break;
            case 6:
                title = "取件成功";
                break;
            case 7:
                title = "签收提醒";
                break;
            case 8:
                title = "退款提醒";
                break;
            case 9:
                title = "指派订单提醒";
                break;
            case 10:
                title = "取消配送提醒";
                break;
            case 11:
                title = "购买保险提醒";
                break;
        }
        return title;
    }
}
