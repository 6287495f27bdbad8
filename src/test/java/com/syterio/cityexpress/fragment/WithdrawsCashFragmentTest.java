/*
 * Follows one courier through a deposit top-up, WeChat binding, setting a pay password, and
 * withdrawals from both the deposit and the reward balance, with input errors in between. The
 * steps depend on their order: the deposit must be paid before it can be withdrawn, WeChat must be
 * bound on the server before the withdraw page opens, and the password must be set before pay is
 * used. open taps the balance screen's withdraw button and the dialog entry, then waits for a
 * given view on the started page. pay taps confirm and fills the pay-password dialog.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.Courier;
import com.syterio.cityexpress.activity.mine.PayAfterActivity;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawsCashFragmentTest {

    @Test
    public void withdrawFromDepositAndRewardBalanceWithThePayPassword() {
        String phone = "13500070006";
        Activity main = Courier.signUp(phone);
        View mine = Courier.mineTab(main);
        mine.findViewById(R.id.btn_bzj).performClick();
        Activity margin = AppRun.followNext(main);
        margin.findViewById(R.id.btn_recharge).performClick();
        Activity recharge = AppRun.followNext(margin);
        Courier.type(recharge, R.id.et_money, "100");
        recharge.findViewById(R.id.btn_sure).performClick();
        // The recharge becomes a pending order on the server; marking it paid makes the deposit
        // balance 100.0.
        assertTrue(AppRun.waitFor(() -> AppRun.server().pendingRechargeId(phone) != null));
        AppRun.server().markPaid(AppRun.server().pendingRechargeId(phone));
        // Going back and refreshing makes the margin screen fetch the new balance.
        recharge.findViewById(R.id.left_btn).performClick();
        ((RefreshLayout) margin.findViewById(R.id.refresh_layout)).beginRefreshing();
        TextView deposit = margin.findViewById(R.id.tv_vashdepositbalance);
        assertTrue(AppRun.waitFor(() -> "100.0".equals(deposit.getText().toString())));

        // WeChat not bound yet: the binding page, whose button needs WeChat, which isn't installed.
        Activity unbound = open(margin, R.id.btn_bind_wechat);
        unbound.findViewById(R.id.btn_bind_wechat).performClick();
        assertEquals("未安装微信App，不能绑定微信", ShadowToast.getTextOfLatestToast());
        unbound.finish();
        // The binding is made on the server directly, since the app's own binding needs WeChat
        // installed.
        assertTrue(AppRun.server().bindWeChat(phone));

        // The deposit: no pay password yet, so the first tap offers to set one.
        Activity withdraw = open(margin, R.id.txt_ok);
        // The hint shows the whole deposit, 100.0, as the limit.
        assertEquals("本次最多可以提现100.0元", ((EditText) withdraw.findViewById(R.id.et_price)).getHint().toString());
        assertEquals("张0006", ((TextView) withdraw.findViewById(R.id.tv_nickname)).getText().toString());
        Courier.type(withdraw, R.id.et_price, "30");
        withdraw.findViewById(R.id.txt_ok).performClick();
        assertTrue(AppRun.waitFor(() -> Courier.dialog() != null && Courier.dialog().isShowing()));
        assertEquals("未设置密码，马上设置支付密码？", shadowOf(Courier.dialog()).getMessage().toString());
        Courier.press(Courier.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the prompt opens the first of two password pages, and the same digits are
        // entered on both.
        Activity first = AppRun.followNext(withdraw);
        Courier.type(first, R.id.et_pwd, "246810");
        first.findViewById(R.id.btn_next).performClick();
        Activity second = AppRun.followNext(first);
        Courier.type(second, R.id.et_pwd, "246810");
        second.findViewById(R.id.btn_next).performClick();
        // The second page closes once the password is saved.
        assertTrue(AppRun.waitFor(second::isFinishing));

        // Mistakes: an empty amount, a zero one, more than the deposit, a wrong pay password.
        EditText price = withdraw.findViewById(R.id.et_price);
        price.setText("");
        withdraw.findViewById(R.id.txt_ok).performClick();
        // Empty and zero amounts are caught on the field itself; no dialog or request follows.
        assertEquals("请输入合法的数字", price.getError().toString());
        price.setText("0");
        withdraw.findViewById(R.id.txt_ok).performClick();
        assertEquals("提现金额必须大于1", price.getError().toString());
        price.setText("200");
        pay(withdraw, "246810");
        // 200 is more than the 100.0 deposit, so the server refuses it after the password is
        // given.
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        price.setText("30");
        pay(withdraw, "135790");
        assertTrue(AppRun.waitFor(() -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password leaves the withdraw page open for another try.
        assertFalse(withdraw.isFinishing());

        pay(withdraw, "246810");
        assertTrue(AppRun.waitFor(withdraw::isFinishing));
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // A successful withdrawal leads to the result page.
        Activity done = AppRun.followNext(withdraw);
        assertEquals(PayAfterActivity.class, done.getClass());
        assertEquals("提现成功", ((TextView) done.findViewById(R.id.tv_1)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        Activity marginAgain = AppRun.followNext(done);
        TextView left = marginAgain.findViewById(R.id.tv_vashdepositbalance);
        // 100.0 less the 30 withdrawn leaves 70.0 once the margin screen reloads.
        assertTrue(AppRun.waitFor(() -> "70.0".equals(left.getText().toString())));

        // The reward balance: 12.5 yuan of commission, 5 withdrawn.
        Courier.deliver(12.5, "13500079006");
        main.findViewById(R.id.ll_mine).performClick();
        TextView money = mine.findViewById(R.id.tv_total_money);
        assertTrue(AppRun.waitFor(() -> "¥12.5".equals(money.getText().toString())));
        mine.findViewById(R.id.btn_wallet).performClick();
        // From the wallet, the withdraw page opens at once because WeChat is already bound.
        withdraw = open(AppRun.followNext(main), R.id.txt_ok);
        Courier.type(withdraw, R.id.et_price, "5");
        pay(withdraw, "246810");
        assertTrue(AppRun.waitFor(withdraw::isFinishing));
        done = AppRun.followNext(withdraw);
        done.findViewById(R.id.btn_ok).performClick();
        Activity balance = AppRun.followNext(done);
        TextView reward = balance.findViewById(R.id.tv_rewardbalance);
        RecyclerView bills = balance.findViewById(R.id.recycler_view);
        // 12.5 less 5 leaves 7.5. The bill list then holds three rows.
        assertTrue(AppRun.waitFor(() -> "7.5".equals(reward.getText().toString()) && bills.getChildCount() == 3));
        // The newest bill comes first: month, type, a time, then the amount as -5.00.
        assertTrue(AppRun.texts(bills.getChildAt(0)).matches("本月\n提现\n.+\n-5\\.00\n"));
    }

    /** The balance screen's 提现, then 申请提现 in its dialog; once the page with the view shows. */
    private static Activity open(Activity from, int shows) {
        from.findViewById(R.id.btn_get_money).performClick();
        // The withdraw choice sits in the dialog that the tap opened last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_withdraws_cash).performClick();
        Activity withdraw = AppRun.followNext(from);
        // The view decides which page the caller expects: the binding page or the withdraw page.
        assertTrue(AppRun.waitFor(() -> withdraw.findViewById(shows) != null));
        return withdraw;
    }

    /** 确认提现, then the six digits into the pay-password dialog. */
    private static void pay(Activity withdraw, String password) {
        withdraw.findViewById(R.id.txt_ok).performClick();
        AlertDialog dialog = Courier.dialog();
        // No confirm press follows the typing; callers wait for the result, so six digits in the
        // field are enough to send the request.
        assertTrue(AppRun.waitFor(dialog::isShowing));
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(password);
    }
}
