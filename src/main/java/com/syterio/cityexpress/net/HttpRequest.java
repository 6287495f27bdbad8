/*
 * Builds OkHttp requests that carry the session headers from UserSession and queues them on the
 * shared ApiClient. It returns the Call so the caller can cancel it later. get delegates to
 * getWithParams: createBaseBuilder supplies the headers, and an optional parameter map becomes a
 * form body.
 */
package com.syterio.cityexpress.net;

import android.support.annotation.NonNull;

import com.syterio.cityexpress.model.UserSession;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.FormBody;

/**
 * HTTP请求封装
 */
public class HttpRequest {

    /**
     * 取消指定Call的请求
     */
    public static void cancelCall(Call call) {
        // Null and already-cancelled calls are ignored, so this may be called more than once.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * @see #getWithParams(String, Map, Callback)
     */
    public static Call get(@NonNull String url, @NonNull Callback callback) {
        return getWithParams(url, null, callback);
    }

    /**
     * @param url      请求地址
     * @param paramMap 参数集合
     * @param callback 请求回调，建议由WeakReference包装，以免造成内存泄漏
     * @return 本次请求对应的Call对象
     */
    public static Call getWithParams(@NonNull String url, Map<String, String> paramMap, @NonNull Callback callback) {
        Request.Builder builder = createBaseBuilder();
        // A non-empty map turns the request into a POST with a form-encoded body; with a null or
        // empty map no body is set and OkHttp sends a GET.
        if (paramMap != null && paramMap.size() > 0) {
            FormBody.Builder paramsBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries whose key or value is null are dropped rather than sent.
                if (key != null & value != null) {
                    paramsBuilder.add(key, value);
                }
            }
            builder.post(paramsBuilder.build());
        }
        Request request = builder.url(url).build();
        Call call = ApiClient.instance.newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        call.enqueue(callback);
        return call;
    }

    @NonNull
    private static Request.Builder createBaseBuilder() {
        Request.Builder builder = new Request.Builder();
        //加入会话相关的请求头
        Map<String, String> requestParams = UserSession.getRequestParams();
        // Each session entry with a non-null key and value becomes a header; a null or empty map
        // yields a builder with no extra headers.
        if (requestParams != null && requestParams.size() > 0) {
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null & value != null) {
                    builder.addHeader(key, value);
                }
            }
        }
        return builder;
    }

}
