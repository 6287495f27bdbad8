// Stand-in for the ShareSDK entry point.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /**
     * Empty, unlike ShareSDK, which initializes the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
