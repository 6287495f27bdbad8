/*
 * Follows a 到付 order that is waiting for a courier. The test republishes it, after which 发布 is
 * disabled. It then changes the goods name through AC_Orders and cancels the order with a reason,
 * landing on the 已取消 detail. A second, 寄付 order paid from the balance is then cancelled before
 * pickup, and its fee comes back. open and tabRow reopen the order from 我的订单 after each step;
 * setUp logs out before each test.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.DialogInterface;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_OrderDetail_daijiedanTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void republishesModifiesAndCancelsAWaitingOrder() {
        Activity main = withBalance("13500090151", "80");
        AppRun.followNext(order(main, "13500093151", "文件", R.id.id_tv_daofu));
        // The id is taken from the backend and used to check every screen and backend lookup that
        // follows.
        String id = Backend.newestOrder();
        Activity waiting = open(id);
        assertTrue(AppRun.waitFor(() -> text(waiting, R.id.id_tv_order_id).equals("订单编号  " + id)));
        // Status, pickup type, receiver and goods are joined with spaces and compared in one
        // assertion.
        assertEquals("待接单 立即取件 李四 文件", text(waiting, R.id.TextViewOrderStatus) + " "
                + text(waiting, R.id.id_tv_appointment_type) + " " + text(waiting, R.id.id_tv_receiver_name)
                + " " + text(waiting, R.id.TextViewGoodName));
        // The menu may come after the first answer; the screen then loads again (OrderActivity).
        assertTrue(AppRun.waitFor(() -> "发布".equals(menuItem(waiting).getText().toString())));
        clickMenu(waiting); // 发布 again; then not again within 5 minutes
        assertTrue(AppRun.waitFor(() -> !menuItem(waiting).isEnabled()));
        assertEquals("发布成功", toast());
        // Republishing stores a positive reBookDate on the order.
        assertTrue(Backend.order(UserManager.getUserInfo().getToken(), id).optLong("reBookDate") > 0);

        click(waiting, R.id.id_modify);
        Activity modify = next(waiting);
        assertEquals(AC_Orders.class, modify.getClass());
        // Modify opens the order form filled in from the order.
        assertEquals("13500093151", text(modify, R.id.id_et_receiver_tel));
        type(modify, R.id.id_et_goodsName, "雨伞");
        clickMenu(modify);
        assertTrue(AppRun.waitFor(modify::isFinishing));
        // Saving from the menu closes the form, and the new goods name is on the backend.
        assertEquals("雨伞", Backend.order(UserManager.getUserInfo().getToken(), id).optString("goodsName"));

        Activity again = open(id);
        assertTrue(AppRun.waitFor(() -> text(again, R.id.id_tv_order_id).equals("订单编号  " + id)));
        click(again, R.id.id_order_cancel);
        press(DialogInterface.BUTTON_POSITIVE); // 您确定现在取消嘛？
        Activity cancel = AppRun.followNext(again);
        click(cancel, R.id.buttonBindCard);
        assertEquals("请选择订单取消理由!", toast());
        click(cancel, R.id.rl_bufa); // 不想发了
        click(cancel, R.id.buttonBindCard);
        // After cancelling, the next screen is 我的订单; row 1 of tab 5 (已取消) opens the cancelled
        // order.
        Activity cancelled = tabRow(next(cancel), 5);
        assertEquals("订单取消成功", toast());
        assertEquals(AC_Order_Detail_yiquxiao.class, cancelled.getClass());
        // The cancelled order's screen text lists id, status, pickup type and fee in that order.
        assertTrue(AppRun.waitFor(() -> screen(cancelled).contains("订单编号  " + id + "\n已取消\n立即取件\n运费\n10.00")));
        assertTrue(screen(cancelled).contains("雨伞"));
        assertEquals("ORDER_BEEN_CANCELED", Backend.order(UserManager.getUserInfo().getToken(), id).optString("status"));
        assertFalse(screen(cancelled).contains("修改订单"));
        assertEquals("80.00", balance()); // a 到付 order: nothing was paid

        // A 寄付 order paid from the balance and cancelled before a courier takes it: the fee comes back.
        Activity orders = order(start(), "13500093152", "钥匙", R.id.id_tv_jifu);
        Activity pay = AppRun.followNext(orders);
        click(pay, R.id.id_tv_payway_for_balance);
        password("123456");
        assertTrue(AppRun.waitFor(pay::isFinishing));
        // Paying the 寄付 fee from the balance: 80 becomes 70.
        assertEquals("70.00", balance());
        // The pay result goes back to the order screen, which then opens the waiting-order detail.
        returnResult(orders, pay);
        Activity paid = next(orders);
        assertEquals(AC_OrderDetail_daijiedan.class, paid.getClass());
        click(paid, R.id.id_order_cancel);
        // Because this order was paid, the cancel confirmation warns that the fee will be
        // refunded.
        dialogSays("取消之后，快递费用将退回寄件人！");
        press(DialogInterface.BUTTON_POSITIVE);
        Activity cancelPaid = AppRun.followNext(paid);
        click(cancelPaid, R.id.rl_bufa);
        click(cancelPaid, R.id.buttonBindCard);
        assertTrue(AppRun.waitFor(cancelPaid::isFinishing));
        assertEquals("订单取消成功", toast());
        // Refund of 10 brings the balance back to 80.
        assertEquals("80.00", balance());
    }

    /** My orders, 待付款 (a 到付 order waiting for a courier is not paid yet): its newest row. */
    private static Activity open(String id) {
        Activity detail = tabRow(myOrders(start(), 2), 2);
        assertEquals(AC_OrderDetail_daijiedan.class, detail.getClass());
        // Row 1 of tab 2 must be the order being followed.
        assertEquals(id, detail.getIntent().getStringExtra("orderId"));
        return detail;
    }

    private static Activity tabRow(Activity my, int tab) {
        // Row 1 is the first order row of the tab; the screen it starts is returned.
        row(tab(my, tab), 1);
        return next(my);
    }
}
