/*
 * Drives a newly signed-up courier through the wallet and deposit screens and checks what each one
 * displays. The wallet first shows an empty bill list. After two commission payouts, the mine tab
 * shows their sum and the wallet lists them newest first. A deposit recharge is then marked paid
 * on the server, and a pull-to-refresh shows it. The mine tab view is fetched once and reused, so
 * each reload comes from tapping the tab.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

    @Test
    public void rewardBalanceAndDepositShowTheirBills() {
        String phone = "13500070004";
        Activity main = Courier.signUp(phone);
        View mine = Courier.mineTab(main);
        mine.findViewById(R.id.btn_wallet).performClick();
        Activity balance = AppRun.followNext(main);
        TextView tips = balance.findViewById(R.id.tv_tips);
        // Before any delivery the wallet has no bills, so only the empty-list tip may show.
        assertTrue(AppRun.waitFor(() -> tips.isShown() && "没有账单！".equals(tips.getText().toString())));

        // Two deliveries pay 12.5 and 8 yuan of commission.
        Courier.deliver(12.5, "13500079001");
        Courier.deliver(8, "13500079002");
        main.findViewById(R.id.ll_mine).performClick(); // a tap on the selected tab reloads it
        TextView money = mine.findViewById(R.id.tv_total_money);
        // 12.5 + 8 gives the 20.5 total, shown with the yuan sign and no padding to two decimals.
        assertTrue(AppRun.waitFor(() -> "¥20.5".equals(money.getText().toString())));
        mine.findViewById(R.id.btn_wallet).performClick();
        balance = AppRun.followNext(main);
        assertEquals("20.5", ((TextView) balance.findViewById(R.id.tv_rewardbalance)).getText().toString());
        RecyclerView bills = balance.findViewById(R.id.recycler_view);
        assertTrue(AppRun.waitFor(() -> bills.getChildCount() == 3));
        // The newest bill comes first and carries this month's header, so the 8-yuan payout is row
        // 0 and the 12.5 one is row 1. Both amounts show with a plus sign and two decimals.
        assertTrue(row(bills, 0), row(bills, 0).matches("本月\n佣金\n\\S+ \\S+\n\\+8\\.00\n"));
        assertTrue(row(bills, 1), row(bills, 1).matches("佣金\n\\S+ \\S+\n\\+12\\.50\n"));

        // The deposit: a recharge of 100 yuan the test marks paid, then a pull to refresh.
        mine.findViewById(R.id.btn_bzj).performClick();
        Activity margin = AppRun.followNext(main);
        TextView deposit = margin.findViewById(R.id.tv_vashdepositbalance);
        assertTrue(AppRun.waitFor(() -> margin.findViewById(R.id.tv_tips).isShown()));
        margin.findViewById(R.id.btn_recharge).performClick();
        Activity recharge = AppRun.followNext(margin);
        Courier.type(recharge, R.id.et_money, "100");
        recharge.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.server().pendingRechargeId(phone) != null));
        // The recharge order id exists only after the app's request reaches the server. Marking it
        // paid is what lets the refreshed deposit read 100.0.
        assertTrue(AppRun.server().markPaid(AppRun.server().pendingRechargeId(phone)));
        ((RefreshLayout) margin.findViewById(R.id.refresh_layout)).beginRefreshing();
        RecyclerView depositBills = margin.findViewById(R.id.recycler_view);
        // The balance text and the list size are awaited in one condition, so both are checked
        // against the same refresh.
        assertTrue(AppRun.waitFor(() -> "100.0".equals(deposit.getText().toString()) && depositBills.getChildCount() == 2));
        assertTrue(row(depositBills, 0), row(depositBills, 0).matches("保证金充值\n\\+ 100\\.00\n订单编号：0\n\\S+ \\S+\n"));
    }

    /**
     * The matches patterns above expect a newline after every text in the row.
     */
    private static String row(RecyclerView list, int i) {
        return AppRun.texts(list.getChildAt(i));
    }
}
