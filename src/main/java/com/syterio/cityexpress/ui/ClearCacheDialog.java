/*
 * Preset CommonDialog that asks to confirm clearing the cache, with cancel on the left and confirm
 * on the right; the listener is passed straight to CommonDialog.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;

import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.ac.CommonDialog;

/**
 * 设置中“清除缓存”的确认对话框
 */
public class ClearCacheDialog extends CommonDialog {

	public ClearCacheDialog(Activity context, DialogClickListener dialogClickListener) {
		super(context, dialogClickListener);
		setTitleText("清除缓存");
		setContentText("确定要清除缓存吗？");
		setLeftText("取消");
		setRightText("确定");
	}
}
