/*
 * Common base for the app's screens, built on the permission checks of CheckPermissionsActivity.
 * It starts the push SDK on every create, reuses one Toast for messages, manages a single loading
 * dialog, and records destruction so asynchronous callbacks can skip UI work. The destroyed flag
 * set in onDestroy backs isDestroyedCompat below API 17, and showLoading and hideLoading both
 * consult it before touching the dialog.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.c.a.b;
import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.push.PushIntentService;
import com.syterio.cityexpress.push.PushService;
import com.syterio.cityexpress.widget.LoadingDialog;

/**
 * Implementing ApiUrls lets subclasses use its URL fields unqualified.
 */
public class BaseActivity extends CheckPermissionsActivity implements ApiUrls {
    private Toast toast;
    private boolean destroyed;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化推送 SDK 并注册自定义消息接收服务
        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
    }

    /**
     * An unchecked cast to whatever type the caller expects; a mismatch shows up as a
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T findViewOf(int resId) {
        return (T) super.findViewById(resId);
    }

    /**
     * Null or empty messages are ignored. One Toast is reused and its text replaced, so a quick
     * series shows the latest message instead of queuing; off the main thread the work is posted
     * through runOnUiThread.
     */
    protected void showToast(final String msg, final int duration) {
        if (!TextUtils.isEmpty(msg)) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toast == null) {
                            toast = Toast.makeText(getApplicationContext(), msg, duration);
                        } else {
                            toast.cancel();
                            toast.setText(msg);
                        }
                        toast.show();
                    }
                });
            } else {
                if (toast == null) {
                    toast = Toast.makeText(getApplicationContext(), msg, duration);
                } else {
                    toast.setText(msg);
                }
                toast.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Returns true once the activity is destroyed, so callers test !isDestroyedCompat() before touching the
     * UI.
     */
    public boolean isDestroyedCompat() {
        // Activity.isDestroyed exists only from API 17 on, so older systems rely on the flag set
        // in onDestroy.
        return Build.VERSION.SDK_INT < 17 ? destroyed : isDestroyed();
    }

    /**
     * The parameter sets whether back or an outside touch can dismiss the dialog; it does not
     * control whether the dialog appears. A dialog that is already showing is cancelled and
     * replaced.
     */
    protected void showLoading(boolean visible) {
        if (!isDestroyedCompat()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            Activity root = this;
            // Walks up to the topmost parent activity, so an embedded child activity attaches the
            // dialog to its root's window.
            while (root.getParent() != null) {
                root = root.getParent();
            }
            loadingDialog = new LoadingDialog(root);
            // Exceptions from configuring or showing the dialog are printed and swallowed, so the
            // caller carries on.
            try {
                loadingDialog.setCancelable(visible);
                loadingDialog.setCanceledOnTouchOutside(visible);
                loadingDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void hideLoading() {
        if (!isDestroyedCompat() && loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面进入前台
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 页面离开前台
        b.a(this);
    }
}
