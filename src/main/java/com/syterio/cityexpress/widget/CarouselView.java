package com.syterio.cityexpress.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片轮播，没有图片地址时显示默认广告图；显示在窗口上时每 3 秒切换一张。
 * 是否自动切换对所有轮播有效（静态），所以页面切换时新建一个实例设置即可
 */
public class CarouselView extends ViewPager {
	private static final int INTERVAL = 3000;
	private static boolean isAutoPlay = true;

	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter().getCount();
			if (isAutoPlay && count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public CarouselView(Context context) {
		this(context, null);
	}

	public CarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<View> views = new ArrayList<View>();
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.mipmap.ad);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(imageView);
		setAdapter(new ViewPagerAdapter(views));
	}

	public void setImagesUrl(String[] urls) {
		List<View> views = new ArrayList<View>();
		for (String url : urls) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(url, imageView);
			views.add(imageView);
		}
		setAdapter(new ViewPagerAdapter(views));
	}

	public void setIsAutoPlay(boolean autoPlay) {
		isAutoPlay = autoPlay;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(playTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(playTask);
		super.onDetachedFromWindow();
	}
}
