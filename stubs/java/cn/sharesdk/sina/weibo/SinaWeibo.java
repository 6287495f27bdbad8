// Stand-in for the ShareSDK SinaWeibo platform: its name and share parameters.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
    }
}
