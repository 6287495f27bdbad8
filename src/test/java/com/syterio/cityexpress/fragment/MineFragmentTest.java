/*
 * Checks the mine tab for an approved courier and for a rejected one. For the approved courier it
 * checks the name, status, zero totals, unread badge and the activity each entry starts. For the
 * rejected courier it resubmits the application from the tab and sees the status change to under
 * review. Courier.signUp returns the main activity; in the second test the false argument leads to
 * a rejected application, as the status text shows. Each step reads the same mine view, so its
 * text views are re-read after taps on the tab.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.Courier;
import com.syterio.cityexpress.activity.mine.MyBalanceActivity;
import com.syterio.cityexpress.activity.mine.MyMarginActivity;
import com.syterio.cityexpress.activity.mine.MyMessageActivity;
import com.syterio.cityexpress.activity.mine.OrderTakingSettingActivity;
import com.syterio.cityexpress.api.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabShowsTheCourierAndOpensItsEntries() {
        Activity main = Courier.signUp("13500070001");
        View mine = Courier.mineTab(main);
        TextView status = mine.findViewById(R.id.tv_status_tips);
        // The status comes from the server, so the test waits for it before reading the other
        // fields.
        assertTrue(AppRun.waitFor(() -> "闪递员".equals(status.getText().toString())));
        // Both tests show the name as 张 followed by the phone's last four digits: 13500070001
        // gives 张0001.
        assertEquals("张0001", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("¥0.0", ((TextView) mine.findViewById(R.id.tv_total_money)).getText().toString());
        assertEquals("0单", ((TextView) mine.findViewById(R.id.tv_order_sum)).getText().toString());
        // The platform notice and the approval message are unread.
        TextView badge = mine.findViewById(R.id.tv_msg_count);
        // The badge counts two unread messages.
        assertEquals("2", badge.getText().toString());

        mine.findViewById(R.id.btn_wallet).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(MyBalanceActivity.class.getName(), wallet.getComponent().getClassName());
        // The balance travels as a double extra keyed by rewardBalanceUrl; the -1 default tells a
        // missing extra from a real 0.0.
        assertEquals(0.0, wallet.getDoubleExtra(ApiUrls.rewardBalanceUrl, -1), 0);
        mine.findViewById(R.id.btn_bzj).performClick();
        assertEquals(MyMarginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.btn_ordersetting).performClick();
        assertEquals(OrderTakingSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.btn_my_msg).performClick();
        assertEquals(MyMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the messages clears the unread badge on the tab.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void rejectedApplicationIsSentAgainFromTheTab() {
        Activity main = Courier.signUp("13500070011", false);
        View mine = Courier.mineTab(main);
        TextView status = mine.findViewById(R.id.tv_status_tips);
        // The rejection comes from the server, so the test waits for it to reach the tab.
        assertTrue(AppRun.waitFor(() -> "审核拒绝".equals(status.getText().toString())));
        mine.findViewById(R.id.btn_applyfor_deliver).performClick();
        // The tap opens the application page, and that page carries the rejection notice.
        Activity apply = AppRun.followNext(main);
        assertEquals("您的申请未通过审核，请修改后重新提交", ((TextView) apply.findViewById(R.id.tv_apply_tips)).getText().toString());
        // The earlier answers come back from the server, the photos included; only the name changes.
        TextView name = apply.findViewById(R.id.et_real_name);
        // The form is filled from the server asynchronously; typing before the earlier name
        // arrives would be overwritten.
        assertTrue(AppRun.waitFor(() -> "张0011".equals(name.getText().toString())));
        Courier.type(apply, R.id.et_real_name, "张十一");
        apply.findViewById(R.id.btn_submit).performClick();
        // A successful submit closes the form and then shows the toast.
        assertTrue(AppRun.waitFor(apply::isFinishing));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // Tapping the mine tab again reloads the status and name from the server.
        main.findViewById(R.id.ll_mine).performClick();
        assertTrue(AppRun.waitFor(() -> "审核中".equals(status.getText().toString())));
        assertEquals("张十一", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
    }
}
