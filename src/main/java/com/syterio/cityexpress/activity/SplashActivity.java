/*
 * Chooses the next screen (main if a session is logged in, otherwise login), fetches a start-page
 * image to show while a countdown runs, and then moves on. A first launch restarts itself with a
 * "welcome" extra before showing anything, and a launch that only brings the task to the front
 * finishes at once. navigateNext can be reached from the countdown, the skip text or the image,
 * and it clears its own state so only the first call takes effect.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.StartPageImg;

import java.util.Map;

import okhttp3.Call;

/**
 * 功能说明： 应用程序首次启动界面
 */
public class SplashActivity extends Activity {
    private ImageView backgroundView;
    private Call requestCall;
    private TextView skipText;
    private Intent nextIntent;
    private Runnable countDownTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task is only being brought forward, this activity closes so that the screen
        // already underneath shows again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else if (getIntent().getBooleanExtra("welcome", false)) {
            setContentView(R.layout.welcome);
            backgroundView = (ImageView) findViewById(R.id.background);
            setupViews();
        } else {
            // Without the "welcome" extra the activity relaunches itself with it and finishes, so
            // the splash layout is only ever built by the second instance.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("welcome", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick so navigateNext cannot run after destruction;
        // skipText is already null if navigateNext has run.
        if (skipText != null) {
            skipText.removeCallbacks(countDownTask);
        }
        HttpRequest.cancelCall(requestCall);
        super.onDestroy();
    }

    protected void setupViews() {
        nextIntent = new Intent();
        if (UserSession.isLoggedIn())
            nextIntent.setClass(this, MainActivity.class);
        else
            nextIntent.setClass(this, LoginActivity.class);

        /* 请求起始页面数据 */
        final Map<String, String> params = new ArrayMap<String, String>(3);
        params.put("appPlatform", "1");
        params.put("appId", "2");
        // Both callbacks end in showStartPage, with null on error so that the layout's default
        // background stays.
        requestCall = HttpRequest.getWithParams(ApiUrls.startPageImgUrl, params, new ModelCallback<BaseModel<StartPageImg>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<StartPageImg> model) {
                showStartPage(model.object);
            }

            @Override
            protected void onError(@NonNull String error) {
                showStartPage(null);
            }
        });

        /* 设置点击跳过事件 */
        skipText = (TextView) findViewById(R.id.tv_cut_down);
        countDownTask = new Runnable() {
            private int countDown = 5;

            @Override
            public void run() {
                // The check uses the value before the decrement and the text shows the value after
                // it. Starting at 5, ticks one second apart show 4, 3, 2, 1 and 0, and the sixth
                // tick, about six seconds after setup, calls navigateNext.
                if (countDown-- > 0) {
                    // skipText becomes null once navigateNext has run, which stops any further
                    // ticks.
                    if (skipText != null) {
                        skipText.setText(countDown + " 跳过");
                        skipText.postDelayed(this, 1000);
                    }
                } else {
                    navigateNext();
                }
            }
        };
        skipText.postDelayed(countDownTask, 1000);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });
    }

    /**
     * Without a model or an image URL nothing changes, so the layout's background stays and
     * tapping it does nothing. Otherwise the image is center-cropped into the background and the
     * jump URL is stored as a tag keyed by R.id.background.
     */
    private void showStartPage(StartPageImg userModel) {
        if (userModel != null && userModel.imgUrl != null) {
            /* 设置起始页面样式和跳转事件 */
            RequestOptions options = new RequestOptions()
                    .centerCrop();
            ImageLoader.loadImageWithActivity(this, userModel.imgUrl, options, backgroundView);
            backgroundView.setTag(R.id.background, userModel.jumpUrl);
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag(R.id.background);
                    // A null jumpUrl leaves the tag null, so a tap on the image is ignored.
                    // nextIntent is null after navigation, so later taps do nothing either.
                    if (tag instanceof String && nextIntent != null) {
                        nextIntent.putExtra("jumpUrl", tag.toString());
                        navigateNext();
                    }
                }
            });
        }
    }

    /**
     * Clearing skipText, countDownTask and nextIntent makes this run once. A later call from the
     * timer, the skip text or the image finds nextIntent null and does nothing.
     */
    private void navigateNext() {
        if (skipText != null) {
            skipText.removeCallbacks(countDownTask);
            skipText = null;
            countDownTask = null;
        }
        if (nextIntent != null) {
            String jumpUrl = nextIntent.getStringExtra("jumpUrl");
            // The next screen starts first and the web page opens on top of it, so closing the web
            // page returns to main or login.
            startActivity(nextIntent);
            if (jumpUrl != null) {
                WebViewActivity.startWithUrl(this, jumpUrl);
            }
            nextIntent = null;
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }
}
