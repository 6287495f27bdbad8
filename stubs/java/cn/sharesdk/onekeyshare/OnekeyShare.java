// Stand-in for the ShareSDK one-key share panel. No share clients are installed here: show() only
// shows a Toast with the title.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class OnekeyShare {
    private final HashMap<String, String> params = new HashMap<String, String>();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setInstallUrl(String installUrl) {
        params.put("installUrl", installUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    /**
     * ShareSDK opens its share panel with these params; here only the title is read, and an unset
     * title shows as null.
     */
    public void show(Context context) {
        Toast.makeText(context, "分享：" + params.get("title"), Toast.LENGTH_SHORT).show();
    }
}
