package com.syterio.cityexpress.view.pull2refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterio.cityexpress.R;

/**
 * 下拉刷新头：菊花动画加状态文字
 */
public class SelfHeaderViewManager {
    private View headerView;
    private TextView statusText;
    private AnimationDrawable loadingAnimation;

    public SelfHeaderViewManager(Context context, RefreshLayout refreshLayout) {
        headerView = LayoutInflater.from(context).inflate(R.layout.view_normal_refresh_header, refreshLayout, false);
        ImageView refreshImage = (ImageView) headerView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
        loadingAnimation = (AnimationDrawable) refreshImage.getDrawable();
        statusText = (TextView) headerView.findViewById(R.id.tv_normal_refresh_header_status);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * 下拉中，未到刷新距离
     */
    void changeToPullDown() {
        statusText.setText("下拉刷新");
    }

    /**
     * 已到刷新距离，松手即刷新
     */
    void changeToReleaseRefresh() {
        statusText.setText("释放立即刷新");
    }

    void changeToRefreshing() {
        statusText.setText("正在刷新...");
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    void changeToIdle() {
        statusText.setText("下拉刷新");
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }
}
