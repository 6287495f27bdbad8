/*
 * Pages through a list of image URLs, creating a zoomable PhotoView for each page. ImageLoader
 * fills each view, and each view reports taps, with its page position, to the listener if one is
 * set. The object returned to the pager is the view itself, which is why isViewFromObject compares
 * by identity and destroyItem removes the object directly.
 */
package com.syterio.cityexpress.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.view.photoview.OnViewTapListener;
import com.syterio.cityexpress.view.photoview.PhotoView;

import java.util.List;

/**
 * 图片查看适配器
 */
public class MyImageAdapter extends PagerAdapter {
    private List<String> images;
    private OnImageClickListener listener;

    public MyImageAdapter(List<String> images, OnImageClickListener listener) {
        this.images = images;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String url = images.get(position);
        PhotoView photoView = new PhotoView(container.getContext());
        ImageLoader.loadImage(url, null, photoView);
        container.addView(photoView);
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onImageClick(view, position);
                }
            }
        });
        return photoView;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a page.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page after notifyDataSetChanged.
        return POSITION_NONE;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }
}
