/*
 * Activity that hands its launch intent and any later intent to the application's payment API
 * object, and gets callbacks through the two a methods. The request callback only logs. Depending
 * on its code, the response callback either broadcasts a payment event and replaces any open
 * MyMarginActivity with a new one, or shows a toast, and in each of these cases it finishes this
 * activity.
 */
package com.syterio.cityexpress.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.activity.mine.MyMarginActivity;
import com.syterio.cityexpress.enums.PushDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends BaseActivity implements com.tencent.b.a.f.b {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    private com.tencent.b.a.f.a_2 api;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first intent is handled here; later ones are handled in onNewIntent.
        if (api == null) {
            // handleIntent assigns api, so later resumes skip this call. If getWxApi returns null,
            // api stays null and the next resume tries again.
            handleIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that launched the
        // activity.
        setIntent(intent);
        api.a(intent, this);
    }

    protected void handleIntent() {
        AppApplication application = AppApplication.getInstance();
        api = application.getWxApi();
        if (api != null) {
            api.a(getIntent(), WXPayEntryActivity.this);
        } else {
            LogUtil.error(TAG, "WXPayEntryActivity_mIwxapi" + " is null!");
        }

    }


    @Override
    public void a(com.tencent.b.a.b.a_2 baseReq) {
        LogUtil.info(TAG, "onReq is called");
    }

    @Override
    public void a(com.tencent.b.a.b.b baseResp) {
        LogUtil.info(TAG, "微信回调 onResp, errCode = " + baseResp.a + " resp.errStr: " + baseResp.b_3);
        // A code other than 0, -1 or -2 matches no case, so the activity stays open.
        switch (baseResp.a) {
            case 0://支付成功
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent(PushDataType.PAYWX));
                List<Class> finishAct=new ArrayList<>();
                finishAct.add(MyMarginActivity.class);
                // Any open MyMarginActivity is passed to finishActivitiesIn before a new one is
                // started.
                AppApplication.getInstance().finishActivitiesIn(finishAct);
                Intent intent=new Intent(this,MyMarginActivity.class);
                startActivity(intent);
                this.finish();
                break;
            case -1:
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
            case -2:
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }
}
