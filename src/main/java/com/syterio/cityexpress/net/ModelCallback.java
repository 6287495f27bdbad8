/*
 * Turns OkHttp's raw callbacks into typed results: the body is parsed by Gson into the model type
 * the subclass declares, then routed to onSuccess or onError. When runOnMain is set, which is the
 * default, results and error messages are posted through ApiClient's main-thread Handler;
 * otherwise they are delivered on the OkHttp thread. A call that is already cancelled when its
 * response or failure arrives produces no callback, and a handled response always cancels its call
 * afterwards.
 */
package com.syterio.cityexpress.net;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.model.bean.BaseModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求回调封装
 */
public abstract class ModelCallback<T extends BaseModel> implements Callback {

    /**
     * Chooses the thread for onSuccess and onError; server error codes are handled on the main
     * thread in either case.
     */
    private final boolean runOnMain;

    protected ModelCallback() {
        this(true);
    }

    protected ModelCallback(boolean runOnMain) {
        this.runOnMain = runOnMain;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (e != null) {
            //网络错误
            e.printStackTrace();
        }
        // Cancelling here marks the call so later cancelCall attempts do nothing; failures of
        // calls the caller already cancelled are swallowed.
        if (call != null && !call.isCanceled()) {
            call.cancel();
            notifyError("网络错误");
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (call == null || call.isCanceled()) {
            if (response != null) {
                response.close();
            }
            return;
        }

        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    notifyError("服务器无返回数据");
                } else {
                    String json = body.string();
                    LogUtil.error("onResponse", json);
                    // The model type is read from the generic superclass, so the callback must be
                    // a subclass that fixes T, e.g. new ModelCallback<BaseModel<Foo>>() {}. The
                    // full parameterized type reaches Gson, so nested objects are filled too. A
                    // subclass that leaves T open fails the cast, and the catch below reports it
                    // as a parse error.
                    Type type = ((ParameterizedType) (this.getClass().getGenericSuperclass())).getActualTypeArguments()[0];
                    final T model = new Gson().fromJson(json, type);
                    // The call may have been cancelled while the body was read and parsed; if so
                    // the result is dropped silently.
                    if (!call.isCanceled()) {
                        if (model == null) {
                            notifyError("服务器无返回数据");
                        } else {
                            dispatchResult(model);
                        }
                    }
                }
            } else {
                // Non-2xx responses are reported with the status code appended, e.g. 500.
                notifyError("网络异常，响应码：" + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError("网络数据解析出错");
        } finally {
            // Runs on every exit path after the early return, so the response is closed and the
            // call marked cancelled once it has been handled.
            call.cancel();
            if (response != null) {
                response.close();
            }
        }
    }

    private void notifyError(final String message) {
        if (runOnMain) {
            ApiClient.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(message);
                }
            });
        } else {
            onError(message);
        }
    }

    private void dispatchResult(final T model) {
        if (runOnMain) {
            ApiClient.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (model.success) {
                        onSuccess(model);
                    } else {
                        onError(model.message);
                        //统一处理服务器返回的错误码
                        AppApplication.getInstance().handleErrorCode(model.code);
                    }
                }
            });
        } else {
            if (model.success) {
                onSuccess(model);
            } else {
                onError(model.message);
                // With runOnMain off, onError runs on the current thread, but the app-wide
                // error-code handling still goes through the main Handler.
                ApiClient.instance.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //统一处理服务器返回的错误码
                        AppApplication.getInstance().handleErrorCode(model.code);
                    }
                });
            }
        }
    }

    /**
     * 实际处理返回结果，如果本回调是在主线程执行，则本方法也在主线程执行
     *
     * @param model 包含关键数据的实体类
     */
    protected abstract void onSuccess(@NonNull T model);

    /**
     * 出现错误时调用，可以显示错误信息
     *
     * @param message 错误信息
     */
    protected abstract void onError(@NonNull String message);
}
