/*
 * Dialog created through getInstance that builds its title, password field and two buttons when
 * first shown. Both buttons close it, and only the right one calls the listener. That call passes
 * the EditText itself as the View, so the listener reads the password by casting it.
 */
package com.syterio.cityexpress.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.syterio.cityexpress.R;

/**
 * 输入密码的对话框，点击确定后关闭，并把输入框交给 listener
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
	private String title;
	private View.OnClickListener listener;
	private EditText editTextPassword;

	private PasswordDialog(Activity context, String title, View.OnClickListener listener) {
		super(context, R.style.dialogBg);
		this.title = title;
		this.listener = listener;
	}

	public static PasswordDialog getInstance(Activity context, String title, View.OnClickListener listener) {
		return new PasswordDialog(context, title, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_password);
		((TextView) findViewById(R.id.textViewTitle)).setText(title);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		findViewById(R.id.buttonLeft).setOnClickListener(this);
		findViewById(R.id.buttonRight).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the listener runs with the dialog already closed; the listener
		// must be non-null for the right button.
		dismiss();
		if (v.getId() == R.id.buttonRight) {
			listener.onClick(editTextPassword);
		}
	}
}
