/*
 * Looks up an agent's customer-service phone number over HTTP and opens the dialer with it.
 * dialAgentPhone picks the endpoint from the order id and returns the request Call, or null when
 * the activity is already gone. The callback then passes the number to dialPhone or a message to
 * showToast, and each of these does nothing once the activity has been collected.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import okhttp3.Call;

public class AgentPhoneHelper {
  /**
   * 拨打代理商客服电话
   */
  public static Call dialAgentPhone(Activity activity, int orderId) {
    if (activity == null || AndroidUtils.isActivityDestroyed(activity)) {
      return null;
    }

    Map<String, String> params = new ArrayMap<>(2);
    String url;
    // A positive orderId queries the number for that order; zero or a negative id uses the
    // deliverer endpoint and sends no parameters.
    if (orderId > 0) {
      url = ApiUrls.managerPhoneByOrderUrl;
      params.put("orderId", String.valueOf(orderId));
    } else {
      url = ApiUrls.managerPhoneForDeliverUrl;
    }
    // Only a weak reference is captured, so a pending request does not keep the activity alive;
    // get() may return null by the time the callback runs.
    final WeakReference<Activity> activityRef = new WeakReference<>(activity);
    return HttpRequest.getWithParams(url, params, new ModelCallback<BaseModel<String>>() {
      @Override
      protected void onSuccess(@NonNull BaseModel<String> model) {
        if (model.object == null) {
          showToast(activityRef.get(), "查询不到代理商客服电话");
        } else {
          dialPhone(activityRef.get(), model.object);
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        showToast(activityRef.get(), error);
      }
    });
  }

  private static void dialPhone(Activity activity, String phone) {
    if (activity == null) { return; }
    if (AndroidUtils.isBlank(phone)) { return; }

    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      activity.startActivity(dialIntent);
    } catch (Exception e) {
      e.printStackTrace();
      showToast(activity, "没有获取拨电话权限");
    }
  }

  private static void showToast(Activity activity, String msg) {
    if (activity == null) { return; }
    if (AndroidUtils.isBlank(msg)) { return; }
    Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }
}
