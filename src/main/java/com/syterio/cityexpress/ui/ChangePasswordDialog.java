/*
 * Preset CommonDialog that asks to confirm changing the bound phone number, with cancel on the
 * left and confirm on the right; the listener is passed straight to CommonDialog.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;

import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.ui.ac.CommonDialog;

/**
 * 设置中“更换手机号”的确认对话框
 */
public class ChangePasswordDialog extends CommonDialog {

	public ChangePasswordDialog(Activity context, DialogClickListener dialogClickListener) {
		super(context, dialogClickListener);
		setTitleText("更换手机号");
		setContentText("确定要更换绑定的手机号码吗？");
		setLeftText("取消");
		setRightText("确定");
	}
}
