/*
 * Withdraw screen host that asks the server whether the account is bound, then places one of two
 * fragments in the container: a withdraw form when bound, a binding fragment otherwise. A loading
 * indicator covers the wait. On error it is hidden and only a toast appears, leaving the container
 * empty. The amount limit and type travel from start through intent extras to the withdraw
 * fragment, and the pending call is cancelled in onDestroy.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.fragment.BoundWechatFragment;
import com.syterio.cityexpress.fragment.WithdrawsCashFragment;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.IsBind;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;

import okhttp3.Call;

public class WithdrawsCashActivity extends BaseActivity {

    private Call bindCall;

    /**
     * Packs maxMoney and type as extras. onCreate reads them back with defaults 0.0 and 0 when
     * absent.
     */
    public static void start(Activity mActivity, double maxMoney, int type) {
        Intent intent = new Intent(mActivity, WithdrawsCashActivity.class);
        intent.putExtra("maxMoney", maxMoney);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraws_cash);
        showLoading(false);
        HttpRequest.cancelCall(bindCall);
        bindCall = HttpRequest.get(ApiUrls.isBindUrl, new ModelCallback<BaseModel<IsBind>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<IsBind> model) {
                // All UI work, including the fragment transaction, is skipped once the activity is
                // destroyed.
                if (isDestroyedCompat()) {
                    return;
                }
                hideLoading();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The bound reply also supplies the name and photo URL passed to the withdraw
                // fragment. replace keeps a single fragment in fl_fragment.
                if (model.object.bind) {
                    ft.replace(R.id.fl_fragment, WithdrawsCashFragment.newInstance(
                            getIntent().getDoubleExtra("maxMoney", 0.0),
                            getIntent().getIntExtra("type", 0),
                            model.object.name,
                            model.object.photoUrl
                    ));
                } else {
                    ft.replace(R.id.fl_fragment, new BoundWechatFragment());
                }
                ft.commit();
            }

            @Override
            protected void onError(@NonNull String message) {
                if (!isDestroyedCompat()) {
                    hideLoading();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancelCall(bindCall);
        super.onDestroy();
    }
}
