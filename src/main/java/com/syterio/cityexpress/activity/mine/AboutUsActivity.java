/*
 * Shows the about screen and sends every tap through one shared listener. Tapping the hotline text
 * opens the phone dialer with that text filled in, tapping the website entry opens it in
 * WebViewActivity, and the header's back control closes the screen. initViews attaches the
 * listeners and runs from onCreate only after the layout is set, because the lookups need the
 * inflated views.
 */
package com.syterio.cityexpress.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.WebViewActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

public class AboutUsActivity extends BaseActivity {

    private HeaderOnbackBar headerBar;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hotline:
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number dialled is whatever the hotline TextView shows, so changing that
                    // text in the layout changes the number. ACTION_DIAL only opens the dialer and
                    // does not place the call.
                    intent.setData(Uri.parse("tel:" + ((TextView)view).getText()));
                    startActivity(intent);
                    break;
                case R.id.offical_website:
                    WebViewActivity.startWithUrl(AboutUsActivity.this,
                            "http://www.company.example");
                    break;
                case R.id.left_btn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initViews();
    }

    protected void initViews() {
        headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(clickListener, -1);
        findViewOf(R.id.hotline).setOnClickListener(clickListener);
        findViewOf(R.id.offical_website).setOnClickListener(clickListener);
    }

}
