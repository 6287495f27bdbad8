/*
 * Shows the page that asks the user to bind WeChat before withdrawing. onCreateView inflates the
 * layout. onViewCreated wires the header back button to close the host activity and the bind
 * button to open the WeChat app. The button first checks installation through the WxPayManager
 * singleton and only then asks the package manager for a launch intent.
 */
package com.syterio.cityexpress.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.wxapi.WxPayManager;

/**
 * 未绑定微信时显示：提示先绑定微信再提现，按钮打开微信
 */
public class BoundWechatFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bound_wechat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HeaderOnbackBar) view.findViewById(R.id.header_bar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }, -1);
        view.findViewById(R.id.btn_bind_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WxPayManager.getInstance().isWxAppInstalled()) {
                    showToast("未安装微信App，不能绑定微信", Toast.LENGTH_SHORT);
                    return;
                }
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and in that case the click does nothing; activity is the field
                // inherited from BaseFragment.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }
}
