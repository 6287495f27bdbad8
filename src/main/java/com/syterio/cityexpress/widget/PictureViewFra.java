package com.syterio.cityexpress.widget;

import android.content.Intent;
import android.os.Bundle;

import com.syterio.cityexpress.orderDetail.PhotoActivity;

/**
 * 查看大图：UIHelper.showBigPic 传入 urls 和 position，由 PhotoActivity 显示
 */
public class PictureViewFra extends PhotoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putStringArrayListExtra("url", intent.getStringArrayListExtra("urls"));
		intent.putExtra("CurrentItem", intent.getIntExtra("position", 0));
		super.onCreate(savedInstanceState);
	}
}
