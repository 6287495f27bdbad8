/*
 * Drives the feedback screen end to end under Robolectric against a local backend, and checks both
 * what the screen shows and what the server stores. Each test signs up a courier through
 * CourierOnDuty. It reaches the feedback screen either from an order's goods page through
 * openFeedback or from the mine tab, fills in the form, submits it, and then reads the stored
 * feedback for the courier's phone. setUp sets the device location through a system property
 * before the app starts, and closeApp clears it and closes the app so the next test starts fresh.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedBackActivityTest {
    /**
     * Backend handle from AppRun; its feedback(phone) list is read after each submission, one
     * entry per accepted report in the order sent.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // The property holds latitude, longitude and address parts; it has to be set before signUp
        // so the app reports this position to the server.
        System.setProperty("cityexpress.location", "22.71,114.08,深圳市,龙华区,深圳市龙华区民治大道1号,广东省");
    }

    @After
    public void closeApp() {
        System.clearProperty("cityexpress.location");
        CourierOnDuty.closeApp();
    }

    @Test
    public void courierReportsAProblemWithEachGrabbedOrderWithOrWithoutAPhoto() throws Exception {
        String phone = "13500160051";
        Activity main = CourierOnDuty.signUp(phone).get();
        // Orders are placed only after the server holds the courier's coordinates, so they can be
        // matched as nearby.
        assertTrue(AppRun.waitFor(() -> "22.71,114.08".equals(CourierOnDuty.serverLocation())));
        int first = CourierOnDuty.placeOrder("民治大道10号", "梅龙路5号", 22.712, 114.08);
        int second = CourierOnDuty.placeOrder("民治大道20号", "梅龙路7号", 22.71, 114.083);
        CourierOnDuty.pullHomeList(main);
        // Both orders lie close to the courier, so the neighbor count must reach 2 before an order
        // can be grabbed from the home list.
        assertTrue(AppRun.waitFor(() -> "2".equals(AppRun.texts(main.findViewById(R.id.tv_neighbor_order_num)).trim())));

        // A grabbed order (status 3): its reasons, the first one chosen; the courier picks another.
        Activity feedback = openFeedback(CourierOnDuty.grabFromHome(main, "民治大道10号"));
        // A grabbed order offers its own reasons, and the first is checked by default; the child
        // at index 2 is the one whose reason is sent below.
        RadioGroup reasons = feedback.findViewById(R.id.rg_feedback_reson);
        assertTrue(AppRun.waitFor(() -> reasons.getChildCount() > 0));
        assertEquals("联系不上寄件人\n物品与描述不符\n", AppRun.texts(reasons));
        assertTrue(((RadioButton) reasons.getChildAt(0)).isChecked());
        reasons.getChildAt(2).performClick();
        CourierOnDuty.type(feedback, R.id.et_resion, "实物是两箱水果");
        // The counter shows typed length over the 200 limit; the seven characters typed give
        // 7/200.
        assertEquals("7/200", AppRun.texts(feedback.findViewById(R.id.tv_text_count)).trim());
        AdapterView<?> pictures = feedback.findViewById(R.id.gv_picture);
        // The first grid cell opens the camera, and CourierOnDuty.camera then supplies the
        // picture.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        CourierOnDuty.camera(feedback);
        feedback.findViewById(R.id.btn_sure).performClick();
        // The screen finishes only once the server has answered, so waiting on isFinishing puts
        // the server reads after the upload.
        assertTrue(AppRun.waitFor(feedback::isFinishing));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.feedback(phone).get(0);
        assertEquals(String.valueOf(first), sent.get("orderId"));
        assertEquals("物品与描述不符", sent.get("feedbackReason"));
        assertEquals("3", sent.get("feedbackOrderStatus"));
        assertEquals("实物是两箱水果", sent.get("remark"));
        assertEquals(phone, sent.get("mobile"));
        // The uploaded image key is grouped by order id, as images/orderfeedback/<first>/...; the
        // next lines fetch it from the object-store path on the server to show the file was
        // stored.
        assertTrue(sent.get("imageUrl").startsWith("images/orderfeedback/" + first + "/"));
        URL photo = new URL(server.baseUrl() + "/oss/ytky-orders-img/" + sent.get("imageUrl"));
        try (InputStream in = photo.openStream()) {
            assertEquals(200, ((HttpURLConnection) photo.openConnection()).getResponseCode());
        }

        // The second order, no photo; a mistyped phone is caught before anything is sent.
        Activity again = openFeedback(CourierOnDuty.grabFromHome(main, "民治大道20号"));
        assertTrue(AppRun.waitFor(() -> ((RadioGroup) again.findViewById(R.id.rg_feedback_reson)).getChildCount() > 0));
        // Ten digits, one short of a full phone, so the phone check rejects it and the screen
        // stays open with nothing sent.
        CourierOnDuty.type(again, R.id.et_phone, "1350016005");
        again.findViewById(R.id.btn_sure).performClick();
        assertEquals("手机号码不合法", ((EditText) again.findViewById(R.id.et_phone)).getError().toString());
        assertFalse(again.isFinishing());
        CourierOnDuty.type(again, R.id.et_phone, "13500160052");
        again.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(again::isFinishing));
        List<Map<String, String>> all = server.feedback(phone);
        // Only two entries exist, so the rejected attempt never reached the server.
        assertEquals(2, all.size());
        assertEquals(String.valueOf(second), all.get(1).get("orderId"));
        // No reason was clicked this time, so the reason checked by default is the one sent.
        assertEquals("联系不上寄件人", all.get(1).get("feedbackReason"));
        assertEquals("13500160052", all.get(1).get("mobile"));
        // Without a photo the record has no imageUrl entry at all.
        assertNull(all.get(1).get("imageUrl"));
    }

    @Test
    public void feedbackWithoutAnOrderFromMineNeedsAPhoneToAnswerOn() {
        String phone = "13500160053";
        Activity main = CourierOnDuty.signUp(phone).get();
        // The mine tab's help button opens feedback that is not tied to an order; it lists general
        // reasons and fills the contact with the signed-up phone.
        main.findViewById(R.id.ll_mine).performClick();
        main.findViewById(R.id.btn_help).performClick();
        Activity feedback = CourierOnDuty.follow(main).get();
        RadioGroup reasons = feedback.findViewById(R.id.rg_feedback_reson);
        assertTrue(AppRun.waitFor(() -> reasons.getChildCount() > 0));
        assertEquals("功能建议\n程序出错\n", AppRun.texts(reasons));
        assertEquals(phone, AppRun.texts(feedback.findViewById(R.id.et_phone)).trim());
        CourierOnDuty.type(feedback, R.id.et_phone, "");
        feedback.findViewById(R.id.btn_sure).performClick();
        // An empty contact gets its own error, different from the malformed-phone error in the
        // order test.
        assertEquals("联系方式为手机号", ((EditText) feedback.findViewById(R.id.et_phone)).getError().toString());
        CourierOnDuty.type(feedback, R.id.et_phone, phone);
        // The description stops at 200 characters.
        CourierOnDuty.type(feedback, R.id.et_resion, new String(new char[205]).replace('\0', '好'));
        // 205 copies of one character were typed; the field keeps 200, a toast warns, and the
        // counter reads 200/200.
        assertEquals("字符超过最大限制", ShadowToast.getTextOfLatestToast());
        assertEquals(200, ((EditText) feedback.findViewById(R.id.et_resion)).length());
        assertEquals("200/200", AppRun.texts(feedback.findViewById(R.id.tv_text_count)).trim());
        CourierOnDuty.type(feedback, R.id.et_resion, "希望能按距离排序");
        feedback.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(feedback::isFinishing));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = server.feedback(phone).get(0);
        // Feedback without an order uses other field names: reason, contactType, contact and
        // content instead of the order fields.
        assertEquals("功能建议", sent.get("reason"));
        assertEquals("1", sent.get("contactType"));
        assertEquals(phone, sent.get("contact"));
        assertEquals("希望能按距离排序", sent.get("content"));
    }

    /**
     * Taps the help entry on the detail screen's goods page and returns the feedback activity it
     * started; that page's view must already exist.
     */
    private static Activity openFeedback(FragmentActivity detail) {
        CourierOnDuty.page(detail, GoodsInformationFragment.class).findViewById(R.id.ll_to_help).performClick();
        return CourierOnDuty.follow(detail).get();
    }
}
