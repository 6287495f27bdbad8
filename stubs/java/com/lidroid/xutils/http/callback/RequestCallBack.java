// Stand-in for xUtils 2 (com.lidroid.xutils): callbacks of an HttpUtils request, all run on the main thread:
// onStart, then onSuccess or onFailure, then onFinish.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onFinish() {
    }
}
