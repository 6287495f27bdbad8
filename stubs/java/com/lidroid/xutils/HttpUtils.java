// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils.send runs the request on okhttp's threads and
// calls the RequestCallBack on the main thread: onStart, then onSuccess (HTTP 2xx, result = body text)
// or onFailure (other status or I/O error), then onFinish.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;

    public HttpUtils() {
        configTimeout(15 * 1000);
    }

    /** connect, read and write timeout in milliseconds */
    public HttpUtils configTimeout(int timeout) {
        OkHttpClient.Builder builder = client == null ? new OkHttpClient.Builder() : client.newBuilder();
        client = builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS).build();
        return this;
    }

    /** GET sends the body parameters in the query string; POST sends them as a form, multipart when any is a File. */
    public <T> void send(HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        // send returns nothing, unlike xUtils, where it returns an HttpHandler that can cancel the
        // request.
        Request request = buildRequest(method, url, params != null ? params : new RequestParams());
        handler.post(callBack::onStart);
        // Only onStart, onSuccess or onFailure, and onFinish are called; xUtils also reports
        // progress through onLoading, and may answer a GET from its response cache, while here
        // each request goes to the network.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, null, new HttpException(e), e.getMessage());
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body.string();
                    if (response.isSuccessful()) {
                        deliver(callBack, new ResponseInfo<T>(response.code(), (T) text), null, null);
                    } else {
                        deliver(callBack, null, new HttpException(response.code() + " " + response.message()), response.message());
                    }
                } catch (IOException e) {
                    deliver(callBack, null, new HttpException(e), e.getMessage());
                }
            }
        });
    }

    private <T> void deliver(final RequestCallBack<T> callBack, final ResponseInfo<T> info,
                             final HttpException error, final String msg) {
        handler.post(() -> {
            if (error == null) {
                callBack.onSuccess(info);
            } else {
                callBack.onFailure(error, msg);
            }
            callBack.onFinish();
        });
    }

    private static Request buildRequest(HttpMethod method, String url, RequestParams params) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] p : params.getQueryStringParams()) {
            urlBuilder.addQueryParameter(p[0], p[1]);
        }
        Request.Builder builder = new Request.Builder();
        for (String[] h : params.getHeaders()) {
            builder.addHeader(h[0], h[1]);
        }
        if (method == HttpMethod.GET) {
            for (Object[] p : params.getBodyParams()) {
                urlBuilder.addQueryParameter((String) p[0], p[1] == null ? null : p[1].toString());
            }
            builder.get();
        } else {
            builder.post(buildBody(params));
        }
        return builder.url(urlBuilder.build()).build();
    }

    private static RequestBody buildBody(RequestParams params) {
        boolean multipart = false;
        for (Object[] p : params.getBodyParams()) {
            multipart |= p[1] instanceof File;
        }
        if (multipart) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Object[] p : params.getBodyParams()) {
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    body.addFormDataPart((String) p[0], file.getName(),
                            RequestBody.create(MediaType.get("application/octet-stream"), file));
                } else {
                    body.addFormDataPart((String) p[0], p[1] == null ? "" : (String) p[1]);
                }
            }
            return body.build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Object[] p : params.getBodyParams()) {
            body.add((String) p[0], p[1] == null ? "" : (String) p[1]);
        }
        return body.build();
    }
}
