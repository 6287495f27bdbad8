/*
 * Follows one customer's orders through 我的订单. A 寄付 order is left unpaid and a 到付 order is placed
 * beside it. The test checks the tab titles and counts, pays the 寄付 order from its detail screen,
 * and lets a courier grab it through the backend. The booker then cancels it with a required
 * reason, and the fee goes back to the balance. The balance starts at 80, and each fee is 10, so
 * it reads 70 after paying and 80 after the refund. setUp logs out before each test.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_MyOrderTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void listsOrdersByStatusAndOpensTheUnpaidOneToPay() {
        Activity main = withBalance("13500090141", "80");
        Activity orders = order(main, "13500093141", "文件", R.id.id_tv_jifu);
        Activity pay = AppRun.followNext(orders);
        // The pay screen is closed unpaid and its result is handed back, so the order screen shows
        // the not-paid toast and closes.
        pay.finish(); // back without paying
        returnResult(orders, pay);
        assertEquals("亲，你还没有支付哦", toast());
        assertTrue(orders.isFinishing());
        AppRun.followNext(order(start(), "13500093142", "钥匙", R.id.id_tv_daofu));

        // Opens 我的订单 on tab index 2, 待付款.
        Activity my = myOrders(start(), 2); // 待付款: the unpaid 寄付 order and the 到付 one
        ListView unpaid = tab(my, 2);
        assertEquals(3, unpaid.getCount()); // the list's refresh header, then the orders
        ListView all = tab(my, 0);
        // 全部 also counts 3, so these two orders are the account's only ones.
        assertEquals(3, all.getCount());
        // Tab titles in index order, 全部 at 0 to 已取消 at 5; the indexes used throughout follow this.
        assertTrue(screen(my).contains("全部\n待取件\n待付款\n待接单\n已签收\n已取消"));
        tab(my, 5);
        // The 已取消 tab is empty, so the empty-list text two parents above its list is visible.
        assertEquals(View.VISIBLE, ((View) tab(my, 5).getParent().getParent()).findViewById(R.id.TextViewNull).getVisibility());

        row(tab(my, 2), 2); // the older one, 寄付
        Activity detail = next(my);
        assertEquals(AC_OrderDetail_daifukuan.class, detail.getClass());
        // The detail loads asynchronously; once it does, the fee shows ￥10.00 and the receiver
        // phone cannot be edited.
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.id_et_goodsName).equals("文件")));
        assertEquals("￥10.00", text(detail, R.id.id_tv_homeDeliveryFee));
        assertFalse(detail.findViewById(R.id.id_et_receiver_tel).isEnabled());
        // its form is AC_Orders' layout: the contacts and saved-address buttons do nothing here
        detail.getWindow().getDecorView().findViewWithTag("11").performClick();
        detail.getWindow().getDecorView().findViewWithTag("4").performClick();
        assertNull(shadowOf(detail).peekNextStartedActivity());
        clickMenu(detail); // 付款
        Activity payAgain = AppRun.followNext(detail);
        assertEquals(AC_Payment_Mode.class, payAgain.getClass());
        // The pay screen must receive the same order as the detail screen it came from.
        String id = ((Order) detail.getIntent().getSerializableExtra("order")).getId();
        assertEquals(id, ((Order) payAgain.getIntent().getSerializableExtra("order")).getId());
        click(payAgain, R.id.id_tv_payway_for_balance);
        password("123456");
        assertTrue(AppRun.waitFor(payAgain::isFinishing));
        // Paying from the balance takes the fee of 10, so 80 becomes 70.
        assertEquals("70.00", balance());

        row(tab(my, 2), 1); // the newer one, 到付: it waits for a courier
        assertEquals(AC_OrderDetail_daijiedan.class, next(my).getClass());

        // A courier grabs the paid 寄付 one: 待取件, the photos there are the courier's.
        String[] courier = Backend.courier("13500092141");
        // The courier grabs the order straight through the backend; the test expects state 0.
        assertEquals(0, Backend.post("/Arrive/orderController/grabOrder", "accountId", courier[0],
                "accessToken", courier[1], "orderId", id).optInt("state"));
        // Tab index 1 (待取件) now holds the grabbed order.
        Activity mine = myOrders(start(), 1);
        row(tab(mine, 1), 1);
        Activity grabbed = next(mine);
        assertEquals(Ac_OrderDetail_daiqujian_person.class, grabbed.getClass());
        // The order number fills in after loading and is polled.
        assertTrue(AppRun.waitFor(() -> text(grabbed, R.id.TextViewOrderId).equals("订单编号:" + id)));
        // On the booker's screen, both the photo row and the confirm button are gone.
        assertEquals(View.GONE, ((View) grabbed.findViewById(R.id.id_ibtn_pic_1).getParent().getParent()).getVisibility());
        assertEquals(View.GONE, grabbed.findViewById(R.id.id_btn_comfirm).getVisibility());

        // The booker's 取消 there: asked to confirm, then a reason (none first); the courier loses the order
        // and the fee goes back to the balance.
        assertTrue(AppRun.waitFor(() -> "取消".equals(menuItem(grabbed).getText().toString())));
        clickMenu(grabbed);
        dialogSays("取消之后，快递费用将退回寄件人！");
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        Activity cancel = AppRun.followNext(grabbed);
        click(cancel, R.id.buttonBindCard);
        assertEquals("请选择订单取消理由!", toast());
        click(cancel, R.id.rl_bufa); // 不想发了, and a second tap takes it back
        click(cancel, R.id.rl_bufa);
        // Clears the earlier toasts, so the next toast() can only pass on a refusal shown after
        // the reason was taken back.
        ShadowToast.reset();
        click(cancel, R.id.buttonBindCard);
        assertEquals("请选择订单取消理由!", toast());
        click(cancel, R.id.rl_bufa);
        click(cancel, R.id.buttonBindCard);
        assertTrue(AppRun.waitFor(cancel::isFinishing));
        assertEquals("订单取消成功", toast());
        assertEquals("ORDER_BEEN_CANCELED", Backend.order(UserManager.getUserInfo().getToken(), id).optString("status"));
        // After cancelling, the courier's WAIT_FOR_CHOICE list is empty.
        assertEquals(0, Backend.post("/Arrive/orderController/getCourierOrders", "accountId", courier[0],
                "accessToken", courier[1], "status", "WAIT_FOR_CHOICE").optJSONArray("response_data_key").length());
        // The fee of 10 is refunded, so the balance is 80 again.
        assertEquals("80.00", balance());
    }
}
