package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.widget.LoadingDialog;

/**
 * Base of the app's fragments: the hosting activity, toasts and a loading dialog.
 */
public class BaseFragment extends Fragment implements ApiUrls {
    protected Activity activity;
    protected Context context;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    public void showToast(final String msg, final int duration) {
        final Activity host = getActivity();
        if (host != null && !TextUtils.isEmpty(msg)) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(host.getApplicationContext(), msg, duration).show();
                }
            });
        }
    }

    /**
     * @param cancelable whether back and outside taps may dismiss the loader
     */
    protected void showLoading(boolean cancelable) {
        hideLoading();
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(cancelable);
            loadingDialog.setCanceledOnTouchOutside(cancelable);
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    /**
     * Loads the page's data; pages that have some override it.
     */
    public void loadData() {
    }

    /**
     * Reloads the page's data; pages that have some override it.
     */
    public void refreshData() {
    }
}
