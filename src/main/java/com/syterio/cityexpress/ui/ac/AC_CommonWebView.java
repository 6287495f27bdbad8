/*
 * Shows a web page in a WebView, taking the action-bar title from the "title" extra and the
 * address from the "url" extra, with a back arrow.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;

@ContentView(R.layout.ac_webview)
public class AC_CommonWebView extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.commonWebView)
    private WebView webView;

    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        ActionBarUtil.init(mContext, R.mipmap.arrow_back, title, false);

        initView();
    }

    private void initView() {
        // With no url extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
