// Stand-in for the WeChat OpenSDK API factory, under the obfuscated names the code uses. WeChat is
// not installed here: the API says so, sends nothing, and passes on only a response a caller put
// into an Intent (int "_wxapi_baseresp_errcode", String "_wxapi_baseresp_errstr").
package com.tencent.b.a.f;

import android.content.Context;
import android.content.Intent;

public class d {
    public static a_2 a(Context context, String appId) {
        return new Api();
    }

    private static class Api implements a_2 {
        /** Handle an intent from WeChat. */
        @Override
        public boolean a(Intent intent, b handler) {
            if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                return false;
            }
            com.tencent.b.a.b.b response = new com.tencent.b.a.b.b();
            response.a = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
            response.b_3 = intent.getStringExtra("_wxapi_baseresp_errstr");
            handler.a(response);
            return true;
        }

        /** WeChat installed. */
        @Override
        public boolean a() {
            return false;
        }

        /** Pay supported. */
        @Override
        public boolean b() {
            return false;
        }

        /** Register the app id. */
        @Override
        public boolean a(String appId) {
            return true;
        }

        /** Send a request to WeChat. */
        @Override
        public boolean a(com.tencent.b.a.b.a_2 request) {
            return false;
        }
    }
}
