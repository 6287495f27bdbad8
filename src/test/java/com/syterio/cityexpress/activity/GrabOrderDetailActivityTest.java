/*
 * Robolectric tests of the grab page for a logged-in courier, run against the backend that
 * AppRun.server() returns. Orders are published on that backend, and the page is opened either by
 * tapping a row of the home list (open) or by starting its intent directly (launch). Both helpers
 * wait until the page shows its order, so tapGrab never fires before the details are loaded. grab
 * then checks the success toast, that the page closes and that OrderDetailActivity is started with
 * the order's id and type.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierSetup;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.syterio.cityexpress.CourierSetup.row;
import static com.syterio.cityexpress.CourierSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GrabOrderDetailActivityTest {
    @Before
    public void server() {
        // Calls AppRun.server() before each test, ahead of any courier or order set up in the test
        // bodies.
        AppRun.server();
    }

    @Test
    public void grabsAQuickAndANormalOrderFromTheHomeList() {
        CourierSetup.newCourier();
        final int books = CourierSetup.publishOrder("书本", CourierSetup.newPhone());
        // The quick order is published straight on the server with a city, a latitude and
        // longitude, a new phone and the note "放前台"; the page later shows that note as its
        // receiver line.
        final int quick = AppRun.server().publishQuickOrder("深圳市", 22.5432, 114.0578, CourierSetup.newPhone(), "放前台");
        Activity main = CourierSetup.startApp();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // The home list fills asynchronously, so the test waits until both rows are present before
        // it taps either one; row gives null while an order is not yet listed.
        assertTrue(AppRun.waitFor(() -> row(list, books) != null && row(list, quick) != null));

        Activity page = open(main, list, quick);
        assertEquals("补充信息：放前台", text(page, R.id.tv_receiver_address));
        assertEquals("快送", text(page, R.id.tv_way));
        // A quick order shows its note in place of an address and hides the distance block; its
        // grab must pass on expressOrderType 2.
        assertEquals(View.GONE, page.findViewById(R.id.ll_distance).getVisibility());
        grab(page, quick, 2);

        page = open(main, list, books);
        assertEquals("深圳市南山区科技园1号", text(page, R.id.tv_receiver_address));
        // A normal order shows a real address, a distance and a projected revenue; its grab must
        // pass on expressOrderType 1.
        assertEquals("9.5公里", text(page, R.id.tv_distance));
        assertEquals("￥16元", text(page, R.id.tv_projected_revenue));
        grab(page, books, 1);

        // Both grabs must reach the server: the first page of the received-order list, 10 per
        // page, counts exactly 2.
        assertEquals(2, CourierSetup.call(ApiUrls.receivedOrderListUrl, CourierSetup.params("pageNo", "1", "pageSize", "10"))
                .get("count").getAsInt());
    }

    @Test
    public void aTakenOrderAndOneOverTheLimitAreRefused() {
        // The first courier's phone is kept so that it can log in again after a second courier has
        // taken the order.
        String phone = CourierSetup.newCourier();
        int taken = CourierSetup.publishOrder("书本", CourierSetup.newPhone());
        // The page is opened and loaded while the order is still free, so the tap below hits a
        // stale page.
        final Activity page = launch(taken);
        CourierSetup.newCourier();
        CourierSetup.grab(taken);
        CourierSetup.logIn(phone);
        tapGrab(page);
        assertEquals("手慢了，订单已被抢走", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // After five grabs the courier is at the limit, so the grab of the sixth order is refused
        // while its page stays open.
        for (int i = 0; i < 5; i++) CourierSetup.grab(CourierSetup.publishOrder("文件" + i, CourierSetup.newPhone()));
        Activity sixth = launch(CourierSetup.publishOrder("蛋糕", CourierSetup.newPhone()));
        tapGrab(sixth);
        assertEquals("接单数量已达上限，请先完成手上的订单", ShadowToast.getTextOfLatestToast());
        assertFalse(sixth.isFinishing());
    }

    /** Taps the order's row in the home list: the grab page, once its order is shown. */
    private static Activity open(Activity main, RecyclerView list, int orderId) {
        row(list, orderId).performClick();
        final Activity page = AppRun.followNext(main);
        assertTrue(page instanceof GrabOrderDetailActivity);
        // Waits until tv_order_id shows this order's id, which confirms that the page shows the
        // tapped row and not an earlier order.
        assertTrue(AppRun.waitFor(() -> String.valueOf(orderId).equals(text(page, R.id.tv_order_id))));
        return page;
    }

    /** Grab page of an order, started as the home list starts it; once its details are loaded. */
    private static Activity launch(int orderId) {
        // Passes the order as extra "orderId"; type 1 is the type of the normal orders that
        // publishOrder creates.
        final Activity page = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), GrabOrderDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("expressOrderType", 1));
        // A non-empty creation time is the sign that the order's details have arrived.
        assertTrue(AppRun.waitFor(() -> text(page, R.id.tv_createtime).length() > 0));
        return page;
    }

    private static void tapGrab(Activity page) {
        final View button = page.findViewById(R.id.btn_grab);
        button.performClick();
        // Waits until the button is enabled again or the page is finishing, which covers both a
        // refused grab that leaves the page open and a successful one that closes it.
        assertTrue(AppRun.waitFor(() -> button.isEnabled() || page.isFinishing()));
    }

    private static void grab(Activity page, int orderId, int expressOrderType) {
        tapGrab(page);
        assertEquals("恭喜，抢单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        // On success the page starts OrderDetailActivity, which receives the id as "order_id", not
        // as the "orderId" extra that opened the grab page.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getIntExtra("order_id", 0));
        assertEquals(expressOrderType, detail.getIntExtra("expressOrderType", 0));
    }
}
