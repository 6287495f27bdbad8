/*
 * Builds ProgressDialog instances through a fluent builder that holds an icon resource, a title
 * and a cancel flag and applies them in build(). The caller must show the returned dialog.
 */
package com.syterio.cityexpress.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.syterio.cityexpress.R;

/**
 * 进度对话框
 *
 */
public class ProgressDialogs {
    public static ProgressDialogBuilder newBuilder(Activity activity) {
        return new ProgressDialogBuilder(activity);
    }

    public static class ProgressDialogBuilder {
        /**
         * Defaults to the launcher icon, and any value of 0 or less makes build() skip setIcon.
         */
        private int iconRes = R.mipmap.ic_launcher;
        private String title = "";
        /**
         * No builder method sets this flag, so build() always passes false to setCancelable.
         */
        private boolean cancelable;
        private Activity activity;

        private ProgressDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ProgressDialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ProgressDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ProgressDialog build() {
            ProgressDialog dialog = new ProgressDialog(activity);
            if (iconRes > 0) {
                dialog.setIcon(iconRes);
            }
            // A null title leaves the dialog's title unset.
            if (title != null) {
                dialog.setTitle(title);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
