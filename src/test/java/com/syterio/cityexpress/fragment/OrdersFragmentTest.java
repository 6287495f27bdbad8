/*
 * Creates one order in each state through CourierSetup API calls, then checks that each orders
 * sub-tab lists only its own state. It also checks that the signed-orders list pages at the end
 * and reloads page one on a pull. Before each test the server is started and a new courier is
 * registered, and the orders below act for that courier. signedOrder takes a new order from
 * publish to sign; state reads the state label of an order's row.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierSetup;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.CourierSetup.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {
    @Before
    public void courier() {
        AppRun.server();
        // Every test starts with a new courier, so its lists hold only the orders that test
        // creates.
        CourierSetup.newCourier();
    }

    @Test
    public void theTabsListTheCouriersOrdersByState() {
        // toPick is only grabbed, toSign is also picked up, and done is signed. This gives one
        // order per tab.
        int toPick = CourierSetup.publishOrder("书本", CourierSetup.newPhone());
        CourierSetup.grab(toPick);
        int toSign = CourierSetup.publishOrder("蛋糕", CourierSetup.newPhone());
        CourierSetup.grab(toSign);
        CourierSetup.pickUp(toSign);
        String receiver = CourierSetup.newPhone();
        int done = CourierSetup.publishOrder("文件", receiver);
        CourierSetup.grab(done);
        CourierSetup.pickUp(done);
        CourierSetup.sign(done, receiver);

        Activity main = CourierSetup.startApp();
        // The orders tab has to be shown before its sub-tabs are reached.
        main.findViewById(R.id.ll_orders).performClick();
        RecyclerView taking = CourierSetup.ordersTab(main, R.id.ll_taking, 1);
        assertEquals("待取件", state(taking, toPick));
        // A picked-up order is no longer listed as waiting for pick-up.
        assertNull(row(taking, toSign));
        RecyclerView sending = CourierSetup.ordersTab(main, R.id.ll_sending, 2);
        assertEquals("待签收", state(sending, toSign));
        assertNull(row(sending, done));
        RecyclerView did = CourierSetup.ordersTab(main, R.id.ll_did, 3);
        assertEquals("已完成", state(did, done));
        assertNull(row(did, toPick));
        RecyclerView all = CourierSetup.ordersTab(main, R.id.ll_all_received, 0);
        // The all tab shows the three orders plus the footer row.
        assertEquals(4, all.getAdapter().getItemCount()); // three orders and the footer

        row(taking, toPick).performClick();
        // Tapping a row opens the detail page for that order's id.
        Activity detail = AppRun.followNext(main);
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals(toPick, detail.getIntent().getIntExtra("order_id", 0));
    }

    @Test
    public void aPullReloadsTheFirstPageAndTheEndOfTheListLoadsTheNext() {
        // Eleven signed orders: one page of ten plus one left for the next page.
        for (int i = 0; i < 11; i++) signedOrder();
        Activity main = CourierSetup.startApp();
        main.findViewById(R.id.ll_orders).performClick();
        final RecyclerView did = CourierSetup.ordersTab(main, R.id.ll_did, 3);
        // 11 items are ten orders and the footer, so the first page holds ten.
        assertEquals(11, did.getAdapter().getItemCount()); // page 1 and the footer

        did.smoothScrollToPosition(10);
        // Scrolling to the end loads the second page: 11 orders plus the footer make 12.
        assertTrue(AppRun.waitFor(() -> did.getAdapter().getItemCount() == 12));

        // Created after both pages loaded, so it only appears if the pull really reloads.
        int newest = signedOrder();
        did.scrollToPosition(0);
        // A pull only refreshes from the top, so the test waits until the list cannot scroll
        // further up.
        assertTrue(AppRun.waitFor(() -> !did.canScrollVertically(-1)));
        View layout = (View) did.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 300 and 600, up at 600. The 590-pixel drag goes to the list's
        // parent, which handles the pull.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        assertTrue(AppRun.waitFor(() -> row(did, newest) != null));
        // The reload goes back to the first page only: ten of the twelve orders and the footer.
        assertEquals(11, did.getAdapter().getItemCount()); // page 1 again
        // Once the refresh ends, the header shows its idle text again.
        assertEquals("下拉刷新", ((TextView) layout.findViewById(R.id.tv_normal_refresh_header_status)).getText().toString());
    }

    private static int signedOrder() {
        String receiver = CourierSetup.newPhone();
        int id = CourierSetup.publishOrder("文件", receiver);
        CourierSetup.grab(id);
        CourierSetup.pickUp(id);
        CourierSetup.sign(id, receiver);
        return id;
    }

    private static String state(RecyclerView list, int orderId) {
        // Throws NullPointerException if the order has no row, which fails the calling test.
        return ((TextView) row(list, orderId).findViewById(R.id.tv_state)).getText().toString();
    }
}
