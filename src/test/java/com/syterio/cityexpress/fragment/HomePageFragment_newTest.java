/*
 * Exercises the home tab against the test server, with orders created and moved through their
 * states by CourierSetup API calls before the app starts. The tests cover the nearby list and its
 * grab button, the online switch and its persistence, and the gate that sends couriers who are not
 * approved to the application page. nearbyCount asks the server for the Shenzhen grab-list count,
 * so on-screen figures are compared with the server's own answer. applyPage drains every
 * started-activity intent recorded for a screen and keeps the last one aimed at
 * ApplyDeliverActivity.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierSetup;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.ApplyDeliverActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.syterio.cityexpress.CourierSetup.row;
import static com.syterio.cityexpress.CourierSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragment_newTest {
    @Before
    public void server() {
        // Only the call matters: it makes the server available before CourierSetup talks to it.
        AppRun.server();
    }

    @Test
    public void homeListsTheNearbyOrdersAndTodaysSignedOrders() {
        CourierSetup.newCourier();
        String receiver = CourierSetup.newPhone();
        // This order is carried through grab, pick-up and sign, so it supplies today's one
        // finished order and the earnings figure, and it leaves the nearby list.
        int done = CourierSetup.publishOrder("文件", receiver);
        CourierSetup.grab(done);
        CourierSetup.pickUp(done);
        CourierSetup.sign(done, receiver);
        // Two orders stay open and are the rows the list must show.
        final int books = CourierSetup.publishOrder("书本", CourierSetup.newPhone());
        final int cake = CourierSetup.publishOrder("蛋糕", CourierSetup.newPhone());

        Activity main = CourierSetup.startApp();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the test waits for both before reading any row.
        assertTrue(AppRun.waitFor(() -> row(list, books) != null && row(list, cake) != null));
        assertEquals("深圳市", text(main, R.id.tv_city));
        assertEquals("福田区市民中心", text(main, R.id.tv_localtion));
        String cakeRow = AppRun.texts(row(list, cake));
        // Each row text is followed by a newline as AppRun.texts returns them, which keeps one
        // field from matching part of another. The whole row text is the failure message.
        assertTrue(cakeRow, cakeRow.contains("蛋糕\n") && cakeRow.contains("￥16.0\n") && cakeRow.contains("深圳市福田区市民中心A区\n")
                && cakeRow.contains("深圳市南山区科技园1号\n") && cakeRow.contains("9.5km\n"));
        // Compared with the server's count for the same query rather than a fixed number, so other
        // open orders on the server do not break the check.
        assertEquals(String.valueOf(nearbyCount()), text(main, R.id.tv_neighbor_order_num));
        assertTrue(AppRun.waitFor(() -> "1".equals(text(main, R.id.tv_today_finish_order_num))));
        // With one signed order today, the earnings equal that order's price, shown as ￥16.0.
        assertEquals("￥16.0", text(main, R.id.tv_money));

        // The row's own grab button.
        row(list, cake).findViewById(R.id.tv_grab_btn).performClick();
        assertTrue(AppRun.waitFor(() -> "恭喜，抢单成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful grab opens the detail page for the grabbed order's id; 0 is only the
        // default when the extra is missing.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(cake, detail.getIntExtra("order_id", 0));
    }

    @Test
    public void theSwitchTakesTheCourierOffAndBackOnline() {
        CourierSetup.newCourier();
        final int order = CourierSetup.publishOrder("书本", CourierSetup.newPhone());
        Activity main = CourierSetup.startApp();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        assertTrue(AppRun.waitFor(() -> row(list, order) != null));
        // The switch starts checked, meaning online.
        final CheckBox online = main.findViewById(R.id.cb_gray);
        assertTrue(online.isChecked());
        // The switch works once the courier's info (the application status) has arrived.
        assertTrue(AppRun.waitFor(() -> text(main, R.id.tv_name).length() > 0));

        online.performClick();
        // The switch is re-enabled once the request finishes, so waiting on isEnabled waits for
        // the server's answer.
        assertTrue(AppRun.waitFor(online::isEnabled));
        assertFalse(online.isChecked());
        // Offline, the server itself offers this courier nothing.
        assertEquals(0, nearbyCount());

        // Next start: still offline, no orders offered.
        final Activity again = CourierSetup.startApp();
        final CheckBox online2 = again.findViewById(R.id.cb_gray);
        assertFalse(online2.isChecked());
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.ll_not_orders).getVisibility() == View.VISIBLE));
        assertEquals("当前无可接订单，请及时关注>_<！", text(again, R.id.tv_not_orders));
        assertEquals("0", text(again, R.id.tv_neighbor_order_num));

        assertTrue(AppRun.waitFor(() -> text(again, R.id.tv_name).length() > 0));
        online2.performClick();
        // Both conditions must hold together: the request has finished and the switch ended up
        // checked.
        assertTrue(AppRun.waitFor(() -> online2.isEnabled() && online2.isChecked()));
        assertTrue(AppRun.waitFor(() -> nearbyCount() > 0));
    }

    @Test
    public void onlyAnApprovedCourierGetsPastTheApplicationGate() {
        // Registered and logged in but never applied, so the home screen redirects to the
        // application page.
        String phone = CourierSetup.registerAndLogIn(CourierSetup.newPhone());
        final Activity main = CourierSetup.startApp();
        final Intent[] apply = new Intent[1];
        assertTrue(AppRun.waitFor(() -> (apply[0] = applyPage(main)) != null));
        // A courier who has never applied is sent to the page with applyStatus 1; after rejection
        // the test expects 4. The 0 is only the default when the extra is missing.
        assertEquals(1, apply[0].getIntExtra("applyStatus", 0));
        CheckBox online = main.findViewById(R.id.cb_gray);
        online.performClick();
        assertEquals("你还没有成为闪递员，无法使用接单设置", ShadowToast.getTextOfLatestToast());
        // The refused click leaves the switch as it was.
        assertTrue(online.isChecked());

        // The application is sent straight to the API, putting the courier under review without
        // going through the form.
        CourierSetup.call(ApiUrls.applyDeliverUrl, CourierSetup.params("realName", "王五", "identityCardNo", "440301199202021234"));
        final Activity underReview = CourierSetup.startApp();
        assertTrue(AppRun.waitFor(() -> "王五".equals(text(underReview, R.id.tv_name))));
        // Under review the screen shows the applicant's name and opens no application page.
        assertNull(applyPage(underReview));

        AppRun.server().reviewApplication(phone, false);
        final Activity rejected = CourierSetup.startApp();
        // The array slot lets the lambda hand back the intent it found.
        assertTrue(AppRun.waitFor(() -> (apply[0] = applyPage(rejected)) != null));
        assertEquals(4, apply[0].getIntExtra("applyStatus", 0));
    }

    /** The application page the screen opened last, or null. */
    private static Intent applyPage(Activity screen) {
        Intent found = null;
        // Loops until the queue is empty. Each intent it reads is consumed, so a later call only
        // sees activities started after this one.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && ApplyDeliverActivity.class.getName().equals(i.getComponent().getClassName())) found = i;
        }
        return found;
    }

    private static int nearbyCount() {
        // Only the count field of the reply is used.
        return CourierSetup.call(ApiUrls.granOrderListUrl, CourierSetup.params("cityName", "深圳市", "pageNo", "1", "pageSize", "10"))
                .get("count").getAsInt();
    }
}
