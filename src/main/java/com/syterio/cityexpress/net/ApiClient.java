/*
 * Shared OkHttpClient singleton that HttpRequest sends requests through, plus a Handler bound to
 * the main looper.
 */
package com.syterio.cityexpress.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

public class ApiClient extends OkHttpClient {

    private ApiClient() {
    }

    public static final ApiClient instance = new ApiClient();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

}
