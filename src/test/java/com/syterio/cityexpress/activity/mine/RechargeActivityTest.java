/*
 * Walks the deposit recharge screen through input checks and both payment routes, none of which
 * ends in a payment. Invalid amounts are refused before any order reaches the server. A valid
 * Alipay amount creates an order and ends on the cancel toast. A WeChat amount creates a second
 * order and stops on the not-installed toast. It then drives WXPayEntryActivity directly with
 * result codes to check when that screen closes and when it opens the deposit. Last, it confirms
 * the deposit balance is still zero.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;
import com.syterio.cityexpress.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Test
    public void rechargesThroughAlipayAndWeChatStayUnpaid() {
        String phone = "13500070005";
        Activity main = Courier.signUp(phone);
        Courier.mineTab(main).findViewById(R.id.btn_bzj).performClick();
        Activity margin = AppRun.followNext(main);
        margin.findViewById(R.id.btn_recharge).performClick();
        Activity recharge = AppRun.followNext(margin);
        EditText amount = recharge.findViewById(R.id.et_money);
        // The hint carries the deposit amount from the server, so waiting for it also waits for
        // the screen to load.
        assertTrue(AppRun.waitFor(() -> "保证金的金额为100.0元".equals(amount.getHint().toString())));

        // An empty amount and one below 1 yuan are refused before any request.
        recharge.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入有效金额", amount.getError().toString());
        Courier.type(recharge, R.id.et_money, "0.5");
        recharge.findViewById(R.id.btn_sure).performClick();
        assertEquals("充值金额不能小于1元", amount.getError().toString());
        // With no pending order for this phone, both refusals stayed in the app.
        assertNull(AppRun.server().pendingRechargeId(phone));

        // 100 yuan by Alipay: the order is made, the payment ends unpaid and the screen stays.
        Courier.type(recharge, R.id.et_money, "100");
        recharge.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast())));
        // The pending id is read after the cancel toast, so it belongs to the Alipay order.
        String alipay = AppRun.server().pendingRechargeId(phone);
        assertFalse(recharge.isFinishing());

        // 50 yuan by WeChat, which is not installed.
        Courier.type(recharge, R.id.et_money, "50");
        ((RadioGroup) recharge.findViewById(R.id.rg_pay_way)).check(R.id.btn_wxpay);
        recharge.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(() -> "未安装微信App，不能完成支付".equals(ShadowToast.getTextOfLatestToast())));
        // The WeChat attempt must leave a new pending order in place of the Alipay one.
        assertNotEquals(alipay, AppRun.server().pendingRechargeId(phone));
        assertFalse(recharge.isFinishing());

        // WeChat's answer "cancelled" closes its result screen without going to the deposit.
        Activity wxResult = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", -2));
        // The code -2 marks a cancelled result: the screen finishes at once and starts nothing.
        assertTrue(wxResult.isFinishing());
        assertNull(shadowOf(wxResult).getNextStartedActivity());

        // Nothing was paid: the deposit is still 0.
        recharge.findViewById(R.id.left_btn).performClick();
        ((RefreshLayout) margin.findViewById(R.id.refresh_layout)).beginRefreshing();
        TextView deposit = margin.findViewById(R.id.tv_vashdepositbalance);
        assertTrue(AppRun.waitFor(() -> margin.findViewById(R.id.tv_tips).isShown()));
        // Neither unpaid order counts toward the deposit, so it reads 0.0.
        assertEquals("0.0", deposit.getText().toString());

        // A failed send (-3) leaves the result screen up; WeChat's later answer there opens the deposit once.
        ActivityController<WXPayEntryActivity> result = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", -3)).setup();
        assertFalse(result.get().isFinishing());
        // The second result reaches the same instance as a new intent. It is wrapped in pause and
        // resume, as the lifecycle does around onNewIntent.
        result.pause().newIntent(new Intent().putExtra("_wxapi_baseresp_errcode", 0)).resume();
        int opened = 0;
        // Drains every started intent, so a duplicate start would make the count 2.
        for (Intent i; (i = shadowOf(result.get()).getNextStartedActivity()) != null; ) opened++;
        assertEquals(1, opened);
    }
}
