/*
 * Builds a dialog from a layout and a style, centres it at 90% of the screen width, and makes
 * dismissal hide the soft keyboard first and absorb any error the dismissal throws.
 */
package com.syterio.cityexpress.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.syterio.cityexpress.util.AndroidUtils;

/**
 * 基本对话框
 *
 */

public class CenteredDialog extends Dialog {


    public CenteredDialog(Context context, int layoutResId, int styleId) {
        super(context, styleId);
        setContentView(layoutResId);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The width is 90% of the screen width, truncated to an int, so a 1080-pixel-wide
            // screen gives 972.
            layoutParams.width = (int) (AndroidUtils.getScreenWidth(context) * 0.9f);
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);


        }
    }

    @Override
    public void dismiss() {
        Window window = getWindow();
        if (window != null) {
            // The keyboard is hidden before the dialog is dismissed, using the decor view's window
            // token.
            AndroidUtils.hideKeyboard(getContext(), window.getDecorView().getWindowToken());
        }
        // Only a showing dialog is dismissed, and any exception from the dismissal is caught, so
        // this method does not throw from it.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (Exception e) {
                System.out.print(e.getStackTrace());
            }
        }
    }

}
