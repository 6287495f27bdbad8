/*
 * A dialog with two choices, each passed to the listener given at construction: buttonPhotoAlbum
 * calls onLeftClick and buttonPhotos calls onRightClick, both with this dialog as the argument.
 * The buttons are looked up and wired in onCreate, after the content view is set.
 */
package com.syterio.cityexpress.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.listener.DialogClickListener;

/**
 * 选择头像上传的时候选择的对话框
 */
public class PicturesDialog extends Dialog implements View.OnClickListener {

    private TextView photos, photosAlbum;
    private DialogClickListener dialogClickListener;

    public PicturesDialog(Context context, DialogClickListener dialogClickListener) {
        super(context, R.style.dialogBg);
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_my_dialog);
        initView();
    }

    /**
     * Must run after setContentView, because findViewById searches the content that was just set.
     */
    private void initView() {
        photosAlbum = (TextView) findViewById(R.id.buttonPhotoAlbum);
        photos = (TextView) findViewById(R.id.buttonPhotos);
        photosAlbum.setOnClickListener(this);
        photos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPhotoAlbum:
                // With a null listener both buttons do nothing and the dialog stays open.
                if (dialogClickListener != null) {
                    dialogClickListener.onLeftClick(this);
                }
                break;
            case R.id.buttonPhotos:
                if (dialogClickListener != null) {
                    dialogClickListener.onRightClick(this);
                }
                break;
        }
    }
}
