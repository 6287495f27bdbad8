/*
 * Robolectric test of recharging the balance. The recharge screen refuses an empty amount and 0.
 * An Alipay payment of 50 ends unpaid, and a WeChat attempt of 20 is refused for lack of WeChat
 * while still leaving a new pending recharge. The balance stays 0.00 until the server marks the
 * latest recharge paid, after which 我的 and the balance screen both show 20.00.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_BalanceTest {

    @Test
    public void rechargesStayUnpaidUntilThePaymentIsMade() {
        String phone = "13500100051";
        SenderRun.newAccount(phone, "pw111111", "冯二", "二二");
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        // The 我的 balance loads after login, so the test waits for 0.00 before opening the balance
        // screen.
        AppRun.waitFor(() -> "0.00".equals(text(home, R.id.mineBalance)));
        home.findViewById(R.id.linearLayoutBalance).performClick();
        Activity balance = AppRun.followNext(home);
        assertEquals("0.00", text(balance, R.id.textViewBalance));
        balance.findViewById(R.id.textViewPrepaidMoney).performClick();
        Activity recharge = AppRun.followNext(balance);
        assertEquals("冯二", text(recharge, R.id.TextViewUserId));
        recharge.findViewById(R.id.buttonAddMoney).performClick();
        awaitToast("充值金额不能为空");

        // 0 passes the empty check but is refused with a different message.
        type(recharge, R.id.EditTextTopUp, "0");
        recharge.findViewById(R.id.buttonAddMoney).performClick();
        awaitToast("参数检查不通过");

        // 50 by Alipay: the pay stand-in ends it unpaid.
        type(recharge, R.id.EditTextTopUp, "50");
        recharge.findViewById(R.id.buttonAddMoney).performClick();
        awaitToast("支付失败用户取消");
        // Kept to show that the WeChat attempt creates another pending recharge.
        String alipay = AppRun.server().pendingRechargeId(phone);
        // 20 by WeChat: no WeChat on this phone.
        recharge.findViewById(R.id.weChatPay).performClick();
        type(recharge, R.id.EditTextTopUp, "20");
        recharge.findViewById(R.id.buttonAddMoney).performClick();
        awaitToast("请先安装微信");
        assertNotEquals(alipay, AppRun.server().pendingRechargeId(phone));

        // Nothing is added before a payment; once the 20 is paid, 我的 and 账户余额 show it.
        home.findViewById(R.id.id_tv_release).performClick();
        home.findViewById(R.id.id_tv_mine).performClick();
        AppRun.advance(java.time.Duration.ofSeconds(1));
        assertEquals("0.00", text(home, R.id.mineBalance));
        // The latest pending recharge is the 20 from WeChat, so marking it paid should add exactly
        // 20.00.
        assertTrue(AppRun.server().markPaid(AppRun.server().pendingRechargeId(phone)));
        home.findViewById(R.id.id_tv_release).performClick();
        home.findViewById(R.id.id_tv_mine).performClick();
        assertTrue(AppRun.waitFor(() -> "20.00".equals(text(home, R.id.mineBalance))));
        home.findViewById(R.id.linearLayoutBalance).performClick();
        assertEquals("20.00", text(AppRun.followNext(home), R.id.TextViewCash));
    }
}
