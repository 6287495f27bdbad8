/*
 * Tests the order detail screen's three pages against the backend: sender (pick-up), receiver
 * (sign) and goods. setUp starts the server and prepares a new courier whose phone has a camera.
 * Each test creates and grabs orders through CourierSetup and opens the detail screen, either from
 * the orders tab or by launching it with order_id and expressOrderType extras. The helpers work
 * together: page finds a fragment's current view, photo fills its picture grid, confirm taps the
 * page's button and waits for the toast that answers, and detail reads the order back from the
 * server to check what the screen claims.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.cloud.SpeechSynthesizer;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierSetup;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.syterio.cityexpress.CourierSetup.row;
import static com.syterio.cityexpress.CourierSetup.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    @Before
    public void courierWithCamera() {
        // Started first so that CourierSetup's calls have a server to talk to.
        AppRun.server();
        CourierSetup.newCourier();
        CourierSetup.phoneWithCamera();
    }

    @Test
    public void picksUpAndSignsANormalAndAQuickOrderWithPhotosAndTheSignCode() throws Exception {
        String[] receivers = {CourierSetup.newPhone(), CourierSetup.newPhone()};
        int quick = AppRun.server().publishQuickOrder("深圳市", 22.5432, 114.0578, receivers[1], "放前台");
        // The quick order is published first, so the normal one is newer and listed first;
        // orders[i] then matches position i in the taking tab.
        int[] orders = {CourierSetup.publishOrder("书本", receivers[0]), quick}; // as listed, newest first
        for (int id : orders) CourierSetup.grab(id);
        Activity main = CourierSetup.startApp();
        main.findViewById(R.id.ll_orders).performClick();
        final RecyclerView taking = CourierSetup.ordersTab(main, R.id.ll_taking, 1);

        for (int i = 0; i < 2; i++) {
            final int id = orders[i];
            // Scrolling binds the row at position i so that row() can find it by order id.
            taking.scrollToPosition(i);
            assertTrue(AppRun.waitFor(() -> row(taking, id) != null));
            row(taking, id).performClick();
            Activity detail = AppRun.followNext(main);
            assertTrue(AppRun.waitFor(() -> String.valueOf(id).equals(text(detail, R.id.tv_order_id))));
            // A grabbed but not yet picked-up order opens on the sender page, item 0.
            assertEquals(0, pager(detail).getCurrentItem());
            // 导航: the navigation component can't start here, and the guide says so.
            page(detail, SenderInformationFragment.class).findViewById(R.id.tv_navigation).performClick();
            // Navigation cannot start under test, so the text recorded by SpeechSynthesizer is
            // what shows the tap was handled.
            assertTrue(AppRun.waitFor(() -> SpeechSynthesizer.getSpokenTexts().contains("导航组件初始化失败")));

            photo(detail, page(detail, SenderInformationFragment.class));
            confirm(detail, SenderInformationFragment.class, "取件成功");
            // After pick-up the pager moves on to the receiver page.
            assertEquals(1, pager(detail).getCurrentItem());
            JsonObject order = detail(id);
            // Status 4 after pick-up; a grabbed order is 3, as the second test checks.
            assertEquals(4, order.get("status").getAsInt());
            String picture = order.get("receivedImage").getAsString();
            assertTrue(picture, picture.contains("/oss/ytky-orders-img/images/pickGoods/" + id + "/"));
            try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(picture).build()).execute()) {
                assertEquals(200, stored.code());
                // JPEG data begins with byte 0xFF, so the first byte shows the stored file is the
                // camera's image and not an error body.
                assertEquals((byte) 0xFF, stored.body().bytes()[0]); // the JPEG the camera wrote
            }

            View receive = page(detail, ReceiveInformationFragment.class);
            TextView getCode = receive.findViewById(R.id.tb_get_code);
            getCode.performClick();
            assertTrue(AppRun.waitFor(() -> "签收码已下发，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
            // The get-code button starts a 60-second countdown and stays disabled while it runs.
            assertEquals("重新获取（60）", getCode.getText().toString());
            assertFalse(getCode.isEnabled());
            photo(detail, receive);
            ((EditText) receive.findViewById(R.id.et_code)).setText(AppRun.server().lastSmsCode(receivers[i]));
            // The code typed just before was read from the server's record of SMS codes for this
            // receiver, so this checks that the code just sent is accepted.
            confirm(detail, ReceiveInformationFragment.class, "签收成功");
            assertEquals(2, pager(detail).getCurrentItem());
            // Status 5 after signing; the pager has moved to the goods page, item 2.
            assertEquals(5, detail(id).get("status").getAsInt());

            // The goods page calls the company's agent for this order.
            page(detail, GoodsInformationFragment.class).findViewById(R.id.ll_contact_customer_ervice).performClick();
            // Drains the activities started by the detail screen until a dial intent appears and
            // checks its tel: data; any other intents before it are skipped, and false is returned
            // if none is found yet.
            assertTrue(AppRun.waitFor(() -> {
                for (Intent call; (call = shadowOf(detail).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_DIAL.equals(call.getAction())) return "tel:0755-88886666".equals(call.getDataString());
                }
                return false;
            }));
        }
    }

    @Test
    public void missingPhotosAndWrongSignCodesAreRefusedAndTheCodeCanBeSentAgain() throws Exception {
        String receiver = CourierSetup.newPhone();
        final int id = CourierSetup.publishOrder("书本", receiver);
        CourierSetup.grab(id);
        // Launches the screen directly with the extras, skipping the main screen; expressOrderType
        // 1 goes with an order from publishOrder.
        Activity detail = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", id).putExtra("expressOrderType", 1));
        assertTrue(AppRun.waitFor(() -> String.valueOf(id).equals(text(detail, R.id.tv_order_id))));

        // Confirming without a photo is refused, and the order stays grabbed at status 3.
        confirm(detail, SenderInformationFragment.class, "取件必须进行拍照");
        assertEquals(3, detail(id).get("status").getAsInt());
        photo(detail, page(detail, SenderInformationFragment.class));
        confirm(detail, SenderInformationFragment.class, "取件成功");
        // The pick-up sent the receiver a first sign code; it is kept to show later that a resent
        // code replaces it.
        String firstCode = AppRun.server().lastSmsCode(receiver);

        View receive = page(detail, ReceiveInformationFragment.class);
        EditText code = receive.findViewById(R.id.et_code);
        receive.findViewById(R.id.btn_confirm).performClick();
        // An empty code is caught on the field before any other check.
        assertEquals("请输入验证码", code.getError().toString());
        code.setText("000000");
        // With a code but no photo the photo rule fires, so the checks run as code present, then
        // photo, then code value.
        confirm(detail, ReceiveInformationFragment.class, "签收必须对物品拍照");
        photo(detail, receive);
        confirm(detail, ReceiveInformationFragment.class, "签收码错误");
        // The wrong code leaves the order picked up, at status 4.
        assertEquals(4, detail(id).get("status").getAsInt());

        // The code sent again replaces the first one.
        TextView getCode = receive.findViewById(R.id.tb_get_code);
        getCode.performClick();
        // Moving the clock past the 60-second countdown restores the plain label and enables the
        // button again.
        AppRun.advance(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        code.setText(firstCode);
        // The first code stops working once a second one has been sent.
        confirm(detail, ReceiveInformationFragment.class, "签收码错误");
        code.setText(AppRun.server().lastSmsCode(receiver));
        confirm(detail, ReceiveInformationFragment.class, "签收成功");
    }

    @Test
    public void aSignedOrderShowsItsPhotosAndTheSendersRating() {
        String receiver = CourierSetup.newPhone();
        final int id = CourierSetup.publishOrder("书本", receiver);
        CourierSetup.grab(id);
        // pickUp and sign move the order to signed on the server without the screen, and
        // senderRates adds a rating of 4 with a remark.
        CourierSetup.pickUp(id);
        CourierSetup.sign(id, receiver);
        CourierSetup.senderRates(id, 4, "很准时");
        Activity detail = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_id", id).putExtra("expressOrderType", 1));
        assertTrue(AppRun.waitFor(() -> String.valueOf(id).equals(text(detail, R.id.tv_order_id))));
        // A signed order opens straight on the goods page.
        assertEquals(2, pager(detail).getCurrentItem());
        View goods = page(detail, GoodsInformationFragment.class);
        assertEquals("评价：很准时", ((TextView) goods.findViewById(R.id.tv_evaluate)).getText().toString());
        // With a rating of 4, star four uses icon_evaluate and star five uses icon_evaluate2.
        assertEquals(R.drawable.icon_evaluate, shadowOf(((ImageView) goods.findViewById(R.id.img_star_four)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_evaluate2, shadowOf(((ImageView) goods.findViewById(R.id.img_star_five)).getDrawable()).getCreatedFromResId());
        // The pick-up and sign photos, read-only.
        for (Class<? extends Fragment> c : Arrays.asList(SenderInformationFragment.class, ReceiveInformationFragment.class)) {
            View page = page(detail, c);
            // Each page shows only its one stored photo with no add cell, and hides the confirm
            // and navigation controls.
            assertEquals(1, ((GridView) page.findViewById(R.id.gv_picture)).getAdapter().getCount());
            assertEquals(View.GONE, page.findViewById(R.id.btn_confirm).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.tv_navigation).getVisibility());
        }
    }

    /** Taps the page's picture slot and lets the camera take a photo. */
    private static void photo(Activity detail, View page) throws Exception {
        GridView grid = page.findViewById(R.id.gv_picture);
        // The add slot is the grid's last cell, so the index is count minus one; with no photos
        // yet that is 0.
        int slot = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(slot), slot, slot);
        assertTrue(CourierSetup.takePhoto(detail));
    }

    /** Taps the page's confirm button; waits for the toast that answers it and for the dialogs (upload, reload) to close. */
    private static void confirm(Activity detail, Class<? extends Fragment> pageClass, String toast) {
        // Clearing old toasts first means an earlier toast with the same text cannot satisfy the
        // wait.
        ShadowToast.reset();
        page(detail, pageClass).findViewById(R.id.btn_confirm).performClick();
        // The assertion message is the latest toast text, so a wrong answer is shown in the
        // failure.
        assertTrue(ShadowToast.getTextOfLatestToast(), AppRun.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        // Waits until no dialog is showing, so the next step does not act while an upload or
        // reload dialog is still open.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The view of the detail screen's page (fragment) of that class, as now shown. */
    private static View page(Activity detail, Class<? extends Fragment> pageClass) {
        // The fragment manager can hold several pages; the first added instance of the class that
        // has a view is returned.
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(f) && f.isAdded() && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no " + pageClass.getSimpleName());
    }

    private static ViewPager pager(Activity detail) {
        return detail.findViewById(R.id.viewpager);
    }

    /** The order as the server now tells the courier. */
    private static JsonObject detail(int id) {
        // Calls the courier detail endpoint with orderId and returns the response's object member.
        return CourierSetup.call(ApiUrls.deliverOrderDetailUrl, CourierSetup.params("orderId", String.valueOf(id)))
                .getAsJsonObject("object");
    }
}
