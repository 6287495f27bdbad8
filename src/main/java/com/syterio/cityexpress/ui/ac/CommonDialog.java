/*
 * A dialog with no window title that shows an optional HTML title, optional HTML body text and two
 * buttons, and passes each button click to a DialogClickListener. The setters only store text, and
 * initView reads it once in onCreate. Text therefore has to be set before the dialog is first
 * shown.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.listener.DialogClickListener;
import com.syterio.cityexpress.utils.StringUtils;

public class CommonDialog extends Dialog implements View.OnClickListener {

	private TextView mTextViewTitle;
	private Button mButtonLeft,mButtonRight;

	private String titleText;

	private String leftText;
	private String rightText;

	private DialogClickListener dialogClickListener;

	private ScrollView mScrollViewContent;
	private TextView mTextViewContent;
	private String contentText;

	/**
	 * The listener may be null, in which case button clicks do nothing.
	 */
	public CommonDialog(Context context,DialogClickListener dialogClickListener) {
		super(context, R.style.dialogBg);
		this.dialogClickListener = dialogClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_dialog);

		 initView();
	}

	private void initView() {

		mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
		mScrollViewContent = (ScrollView)findViewById(R.id.scrollViewContent);
		mTextViewContent = (TextView) findViewById(R.id.textViewContent);

		mButtonLeft = (Button) findViewById(R.id.buttonLeft);
		mButtonRight = (Button) findViewById(R.id.buttonRight);

		// An empty title hides the title view; otherwise it is shown as parsed HTML.
		if (StringUtils.isEmpty(titleText)) {
			mTextViewTitle.setVisibility(View.GONE);
		} else {
			mTextViewTitle.setText(Html.fromHtml(titleText));
		}

		// An empty content hides the whole scroll area, not just the text.
		if(StringUtils.isEmpty (contentText)) {
			mScrollViewContent.setVisibility(View.GONE);
		} else {
			mTextViewContent.setText(Html.fromHtml(contentText));
		}

		// Button labels are only replaced when given, so the layout's own labels remain otherwise.
		if (!StringUtils.isEmpty(leftText)){
			mButtonLeft.setText(leftText);
		}

		if(!StringUtils.isEmpty(rightText)) {
			mButtonRight.setText(rightText);
		}

		mButtonLeft.setOnClickListener(this);
		mButtonRight.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLeft:
			if (dialogClickListener != null) {
				// The dialog passes itself, so the listener can dismiss it or read it.
				dialogClickListener.onLeftClick(this);
			}
			break;
		case R.id.buttonRight:
			if (dialogClickListener != null) {
				dialogClickListener.onRightClick(this);
			}
			break;
		default:
			break;
		}
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setContentText(String text) {
		this.contentText = text;
	}

	public void setLeftText(String text) {
		this.leftText = text;
	}

	public void setRightText(String text) {
		this.rightText = text;
	}

}
