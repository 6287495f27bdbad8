/*
 * Callbacks reporting a right or left click, each receiving the dialog that was clicked.
 */
package com.syterio.cityexpress.listener;

import android.app.Dialog;

public interface DialogClickListener {
	public void onRightClick(Dialog dialog);
	public void onLeftClick(Dialog dialog);
}
