/*
 * Full-width popup for choosing a photo source. Its three buttons report to this class, which
 * dismisses on cancel and passes the other two clicks to the registered PopupItemClickListener.
 */
package com.syterio.cityexpress.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syterio.cityexpress.R;

/**
 * 选择头像的底部弹窗：拍照 / 从相册选择 / 取消
 */
public class PhotoPickerPopup extends PopupWindow implements View.OnClickListener {

    public interface PopupItemClickListener {
        void onItemClick(View view);
    }

    private PopupItemClickListener itemClickListener;

    public PhotoPickerPopup(Activity activity) {
        // The final true makes the popup focusable, so it receives key events such as back while
        // shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_photo_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        content.findViewById(R.id.id_btn_take_photo).setOnClickListener(this);
        content.findViewById(R.id.id_btn_select).setOnClickListener(this);
        content.findViewById(R.id.id_btn_cancel).setOnClickListener(this);
        // 有背景时点击弹窗外部才能关闭
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(PopupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Take photo and select do not dismiss the popup here, so it stays open unless the
        // listener closes it. With no listener those clicks are ignored, and the listener tells
        // the buttons apart by view id.
        if (v.getId() == R.id.id_btn_cancel) {
            dismiss();
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }
    }
}
