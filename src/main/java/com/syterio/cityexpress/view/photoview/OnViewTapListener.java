package com.syterio.cityexpress.view.photoview;

import android.view.View;

/**
 * 图片单击监听
 */
public interface OnViewTapListener {

    /**
     * x and y are the tap position within the view.
     */
    void onViewTap(View view, float x, float y);
}
