/*
 * Shows a web page whose URL and optional fixed title arrive as intent extras, through
 * startWithUrl or startWithTitleAndUrl; without a URL nothing is loaded. Page titles replace the
 * header text unless a title extra was given, a label shows the load percentage, and the back key
 * steps back through the page history before leaving. Lifecycle callbacks pause and resume the
 * WebView and its timers. onDestroy tears the WebView down and then ends the app's process.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private HeaderOnbackBar headerBar;
    private TextView progressText;

    public static void startWithUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void startWithTitleAndUrl(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_brower);

        String url = getIntent().getStringExtra("url");

        headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);
        String title = getIntent().getStringExtra("title");
        // A given title fixes the header: nulling headerBar makes onReceivedTitle skip its update,
        // so page titles never replace it.
        if (title != null) {
            headerBar.setTitleText(title);
            headerBar = null;
        }

        webView = (WebView) findViewOf(R.id.webview);
        progressText = (TextView) findViewOf(R.id.tv_progress);

        if (url != null) {
            // Zoom and JavaScript are turned on only when a URL was supplied.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    //将标题显示在标题栏上面
                    if (title != null && headerBar != null)
                        headerBar.setTitleText(title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (progressText != null) {
                        // Below 100 the label shows the value, so 42 becomes "42%"; at 100 it is
                        // cleared.
                        if (newProgress < 100)
                            progressText.setText(newProgress + "%");
                        else
                            progressText.setText("");
                    }
                }
            });

            // This client clears the progress label once a page finishes loading.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }


                //实现网页加载完后的响应事件
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressText != null)
                        progressText.setText("");
                }
            });

            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of a back press is consumed, and only while the
                    // WebView has history. Otherwise false lets the activity handle back normally
                    // and close the screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && webView.canGoBack()) {
                        webView.goBack(); //goBack()表示返回WebView的上一页面
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one;
        // here they are paired with onStart and onStop.
        if (webView != null)
            webView.resumeTimers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null)
            webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The content is blanked and the history cleared, then the view is detached from its
            // parent before destroy(). The field is then nulled so the lifecycle callbacks above
            // skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            ViewParent viewParent = webView.getParent();
            if (viewParent instanceof ViewGroup)
                ((ViewGroup) viewParent).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();

        try {
            // After the activity is destroyed, the app's whole process is killed, which also ends
            // every other activity and service running in it. System.exit runs only if killProcess
            // has not already ended the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
