/*
 * Tests the payment screen: Alipay and WeChat both fail in this environment, so only the balance
 * completes a payment. Paying by balance first asks for a pay password; with none on the server,
 * the user sets one by typing it twice and confirming with an SMS code. The balance is filled by a
 * server-side recharge, and coupons are chosen or backed out of through chooseCoupon. payByBalance
 * records the SMS code from registration in the static smsAtRegistration on its first call, so the
 * wait for a new code can tell it apart; status reads the order's state from the server.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_Payment_ModeTest {
    /**
     * The phone of the first test, whose SMS codes payByBalance and the password setup read.
     */
    private static final String PHONE = "13500090131";

    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void onlyTheBalancePaysAndItAsksForAPayPasswordFirst() {
        Activity main = registered(PHONE);
        Activity orders = order(main, "13500093131", "文件", R.id.id_tv_jifu);
        Activity pay = AppRun.followNext(orders);
        String id = ((Order) pay.getIntent().getSerializableExtra("order")).getId();
        click(pay, R.id.id_tv_payway_for_alipay);
        // Alipay reports a user cancel here, and WeChat is reported as not installed, so neither
        // changes the order's status.
        assertTrue(AppRun.waitFor(() -> "支付失败用户取消".equals(toast())));
        click(pay, R.id.id_tv_payway_for_weChart);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("请先安装微信")));
        assertEquals("WAIT_FOR_PAY", status(id));

        // The server has no pay password for this user yet, so the balance click opens the dialog
        // to set one instead of paying.
        payByBalance(pay, "123456"); // the server has none yet: set one, twice, with the SMS code
        dialogSays("请设置新的支付密码");
        password("123456");
        password("123457");
        // A mismatch is refused with a toast, so the whole setting sequence is started again
        // below.
        assertEquals("两次输入密码不一致", toast());
        payByBalance(pay, "123456");
        dialogSays("请设置新的支付密码");
        password("123456");
        password("123456");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ButtonCaptchaSend).performClick();
        // The wait ends only when a code other than the one sent at registration has arrived,
        // proving the dialog's send button worked.
        assertTrue(AppRun.waitFor(() -> AppRun.server().lastSmsCode(PHONE) != null
                && !AppRun.server().lastSmsCode(PHONE).equals(smsAtRegistration)));
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextCaptcha))
                .setText(AppRun.server().lastSmsCode(PHONE));
        // In this dialog the negative button is the one that confirms.
        press(DialogInterface.BUTTON_NEGATIVE); // 确定
        assertTrue(AppRun.waitFor(() -> "修改成功".equals(toast())));

        payByBalance(pay, "123456");
        // A new user's balance is below the fee, so the first real balance payment is refused.
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(toast())));
        // The recharge is requested as an Alipay payment, which stays pending until the server
        // marks that recharge paid.
        JSONObject user = Backend.post("/Arrive/balanceController/recharge", "money", "50", "payWay", "PAY_ONLINE_WITH_ALIPAY",
                "accountId", UserManager.getUserInfo().getAccount().getId(), "accessToken", UserManager.getUserInfo().getToken());
        assertEquals(0, user.optInt("state"));
        assertTrue(AppRun.server().markPaid(AppRun.server().pendingRechargeId(PHONE)));
        payByBalance(pay, "123456");
        assertTrue(AppRun.waitFor(pay::isFinishing));
        assertEquals("支付成功", toast());
        assertEquals(AC_MyOrder.class, AppRun.followNext(pay).getClass());
        // The order screen receives the payment screen's result and opens the order's detail, now
        // waiting for a courier.
        returnResult(orders, pay); // 提交订单 gets isSuccess and opens the order, now waiting for a courier
        assertEquals(AC_OrderDetail_daijiedan.class, next(orders).getClass());
        assertEquals("ORDER_PAIED", status(id));

        // a second order, the password mistyped once
        pay = AppRun.followNext(order(start(), "13500093132", "钥匙", R.id.id_tv_jifu));
        String second = ((Order) pay.getIntent().getSerializableExtra("order")).getId();
        payByBalance(pay, "654321");
        assertTrue(AppRun.waitFor(() -> "支付密码不正确".equals(toast())));
        payByBalance(pay, "123456");
        assertTrue(AppRun.waitFor(pay::isFinishing));
        assertEquals("ORDER_PAIED", status(second));
        // 50 recharged minus two 10 fees leaves 30.00.
        assertEquals("30.00", balance());
    }

    @Test
    public void theWeChatResultReachesThePaymentScreen() {
        Activity main = registered("13500090132");
        Activity pay = AppRun.followNext(order(main, "13500093133", "文件", R.id.id_tv_jifu));
        String id = ((Order) pay.getIntent().getSerializableExtra("order")).getId();
        // A new user has no coupons, so the list opens empty.
        click(pay, R.id.id_tv_coupons); // a new user has no coupon to choose
        Activity coupons = AppRun.followNext(pay);
        assertTrue(AppRun.waitFor(() -> "获取成功".equals(toast())));
        assertEquals(0, ((android.widget.ListView) coupons.findViewById(R.id.id_lv_coupons)).getCount());
        coupons.finish();
        // Backing out of the list without a choice leaves the coupon row hidden.
        returnResult(pay, coupons);
        assertEquals(android.view.View.GONE, pay.findViewById(R.id.layout_rl_coupons).getVisibility());
        assertTrue(AppRun.server().markPaid(id)); // paid in WeChat, which then calls the app back
        // The app is started the way WeChat returns a payment result; an error code of 0 means
        // success.
        AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", 0));
        // The condition is true at once; the call is here only so the queued work runs before the
        // checks.
        AppRun.waitFor(() -> true);
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", toast());
        // An isSuccess of 0 is what the payment screen returns on success; -1 is only the default
        // when the extra is missing.
        assertEquals(0, shadowOf(pay).getResultIntent().getIntExtra("isSuccess", -1));
        String started = "";
        // Every started activity is drained and its short class name collected, so the message
        // lists them all if My orders is missing.
        for (Intent i; (i = shadowOf(pay).getNextStartedActivity()) != null; ) started += i.getComponent().getShortClassName() + " ";
        assertTrue(started, started.contains(".ui.ac.AC_MyOrder "));
    }

    @Test
    public void aCouponLeftUnchosenIsNotAppliedAndASmallerOneIs() {
        // The user starts with a balance of 50.
        Activity main = withBalance("13500090133", "50");
        String account = UserManager.getUserInfo().getAccount().getId(), token = UserManager.getUserInfo().getToken();
        SenderRun.newAccount("13500090134", "pw111111", "周四", "四四", account); // gives the user a ¥10 coupon

        // A ¥10 fee: the ¥10 coupon is refused; backed out of the list without one, the balance pays.
        Activity pay = AppRun.followNext(order(main, "13500093134", "文件", R.id.id_tv_jifu));
        chooseCoupon(pay, true);
        click(pay, R.id.id_tv_payway_for_balance);
        password("123456");
        // The ¥10 coupon equals the ¥10 fee, so the server refuses it and the payment screen stays
        // open.
        assertEquals("优惠券价值不能大于或等于运费", toast());
        // Backing out clears the chosen coupon, so the next balance payment takes the full ¥10 and
        // leaves 40.
        chooseCoupon(pay, false);
        click(pay, R.id.id_tv_payway_for_balance);
        password("123456");
        assertTrue(AppRun.waitFor(pay::isFinishing));
        assertEquals("支付成功", toast());

        // 8 kg: a ¥13 fee, which the ¥10 coupon goes with to WeChat; once paid, the coupon is used.
        main = start();
        type(main, R.id.id_et_weight, "8");
        // A weight of 8 raises the fee to ¥13.0, which the order helper checks before publishing.
        pay = AppRun.followNext(order(main, "13500093135", "文件", R.id.id_tv_jifu, "￥13.0"));
        chooseCoupon(pay, true);
        click(pay, R.id.id_tv_payway_for_weChart);
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("请先安装微信")));
        // WeChat is not installed, so the order is marked paid on the server directly; the coupon
        // sent with it must now be used.
        assertTrue(AppRun.server().markPaid(((Order) pay.getIntent().getSerializableExtra("order")).getId()));
        assertFalse(Backend.post("/Arrive/userCouponController/getUserCoupons", "accountId", account,
                "accessToken", token).optJSONArray("response_data_key").optJSONObject(0).optBoolean("available"));

        // Another friend's ¥10 coupon with the balance: of the ¥13 fee, ¥3 is taken.
        SenderRun.newAccount("13500090136", "pw111111", "周六", "六六", account);
        main = start();
        type(main, R.id.id_et_weight, "8");
        pay = AppRun.followNext(order(main, "13500093136", "文件", R.id.id_tv_jifu, "￥13.0"));
        chooseCoupon(pay, true);
        click(pay, R.id.id_tv_payway_for_balance);
        password("123456");
        assertTrue(AppRun.waitFor(pay::isFinishing));
        // 40 minus the ¥3 left after the ¥10 coupon on a ¥13 fee leaves 37.00.
        assertEquals("37.00", balance());
    }

    /** The coupon list from the payment screen: its first coupon chosen, or backed out of. */
    private static void chooseCoupon(Activity pay, boolean first) {
        // With no coupon chosen the screen shows id_tv_coupons; once one is chosen it shows
        // layout_rl_coupons instead, so the helper clicks whichever is visible.
        click(pay, pay.findViewById(R.id.id_tv_coupons).getVisibility() == android.view.View.VISIBLE
                ? R.id.id_tv_coupons : R.id.layout_rl_coupons);
        Activity coupons = AppRun.followNext(pay);
        android.widget.ListView list = coupons.findViewById(R.id.id_lv_coupons);
        // Exactly one coupon is awaited, since row 0 is the one chosen.
        assertTrue(AppRun.waitFor(() -> list.getCount() == 1));
        if (first) row(list, 0);
        else coupons.finish();
        returnResult(pay, coupons);
        // The coupon row must be visible exactly when a coupon was chosen.
        assertEquals(first, pay.findViewById(R.id.layout_rl_coupons).getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Static, so it is filled by the first payByBalance call and then kept for every later call.
     */
    private static String smsAtRegistration;

    private static void payByBalance(Activity pay, String payPassword) {
        // The code present before any pay password dialog is the one sent at registration; later
        // codes are compared against it.
        if (smsAtRegistration == null) smsAtRegistration = AppRun.server().lastSmsCode(PHONE);
        click(pay, R.id.id_tv_payway_for_balance);
        password(payPassword);
    }

    private static String status(String id) {
        // The status field of the order as the server returns it, such as WAIT_FOR_PAY or
        // ORDER_PAIED.
        return Backend.order(UserManager.getUserInfo().getToken(), id).optString("status");
    }
}
