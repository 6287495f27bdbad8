/*
 * Tests the courier side of ordering. A customer account places two 到付 orders, a second phone is
 * made a courier on the backend, and the courier grabs both orders from the 接单 list. Pickup needs
 * two photos, and taking photos needs the SD card mounted first. Both grabbed orders must then
 * appear under the right tabs of 接单历史. A second test shows that a user who is not a courier is
 * offered the courier application instead. grabNewest holds the steps shared by every grab: wait
 * for the list, tap the newest row, check the pickup screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_Grab_OrderTest {
    @Before
    public void setUp() {
        // Every test starts from the loggedOut state and logs in through registered or loggedIn
        // itself.
        loggedOut();
    }

    @Test
    public void aCourierGrabsTwoOrdersPhotographsOneAtPickupAndFindsBothInHistory() {
        Activity main = registered("13500090161");
        // The order to ...161 is placed first and the one to ...162 second; only the second id is
        // kept here, because the first is taken from its pickup screen later.
        AppRun.followNext(order(main, "13500093161", "文件", R.id.id_tv_daofu));
        AppRun.followNext(order(start(), "13500093162", "钥匙", R.id.id_tv_daofu));
        String second = Backend.newestOrder();
        // The courier is created on the backend while the customer is still logged in; logging out
        // lets the courier log in next.
        Backend.courier("13500092161");
        loggedOut();

        Activity courierMain = loggedIn("13500092161");
        Activity grab = next(courierMain); // a courier is sent straight to 接单
        assertEquals(AC_Grab_Order.class, grab.getClass());
        // The newest order is the second one, so its pickup screen must carry second as orderId.
        Activity pickup = grabNewest(grab, "13500093162");
        assertEquals(second, pickup.getIntent().getStringExtra("orderId"));
        click(pickup, R.id.id_btn_comfirm);
        // Confirming with no photos is refused.
        assertEquals("请上传两张物品照片", toast());
        click(pickup, R.id.id_ibtn_pic_1);
        // A photo slot tapped before cardMounted only gives the SD card toast, so cardMounted must
        // come before takePhoto.
        assertEquals("无法保存照片，请检查SD卡是否挂载", toast());
        cardMounted();
        takePhoto(pickup, R.id.id_ibtn_pic_1);
        takePhoto(pickup, R.id.id_ibtn_pic_2);
        click(pickup, R.id.id_btn_comfirm);
        // Both photos taken: confirm moves to the 待签收 detail screen.
        assertEquals(AC_OrderDetail_daiqianshou.class, next(pickup).getClass());
        assertEquals("提交成功", toast());
        JSONObject picked = Backend.order(UserManager.getUserInfo().getToken(), second);
        assertEquals("ORDER_SINGIN", picked.optString("status"));
        // The backend now has the order as ORDER_SINGIN, with the second image stored under a path
        // containing /pickGoods/<orderId>/.
        assertTrue(picked.optJSONObject("orderImages").optString("image_two_url").contains("/pickGoods/" + second + "/"));

        click(courierMain, R.id.id_tv_grab_order); // 接单 again, for the first order
        // With the second order taken, the first one is now the newest open order, so grabNewest
        // picks it from the same row.
        Activity pickupFirst = grabNewest(next(courierMain), "13500093161");
        String first = pickupFirst.getIntent().getStringExtra("orderId");

        ((ViewPager) courierMain.findViewById(R.id.id_vp_content)).setCurrentItem(1);
        click(courierMain, R.id.id_llayout_jd_history); // 接单历史
        Activity history = next(courierMain);
        ListView toPickUp = tab(history, R.id.id_rg_tab, R.id.id_vp_order, 0);
        // Tab 0 holds the first order at row 1, because the second has already been confirmed and
        // moved on.
        assertTrue(AppRun.waitFor(() -> toPickUp.getCount() == 2));
        row(toPickUp, 1);
        assertEquals(first, next(history).getIntent().getStringExtra("orderId"));
        ListView toSign = tab(history, R.id.id_rg_tab, R.id.id_vp_order, 1);
        // Tab 1 holds the confirmed second order, and it opens the 待签收 screen.
        assertTrue(AppRun.waitFor(() -> toSign.getCount() == 2));
        row(toSign, 1);
        Activity signing = next(history);
        assertEquals(AC_OrderDetail_daiqianshou.class, signing.getClass());
        assertEquals(second, signing.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void someoneWhoIsNoCourierIsOfferedToApply() {
        Activity main = registered("13500090162");
        click(main, R.id.id_tv_grab_order);
        Activity grab = AppRun.followNext(main);
        // The dialog appears asynchronously, so its text is checked only after it exists.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        dialogSays("亲，你还不是快递员哦 是否申请成为快递员");
        press(DialogInterface.BUTTON_NEGATIVE); // 确定
        // Confirming closes the grab screen, and the next screen started is AC_Tech.
        assertTrue(grab.isFinishing());
        assertEquals(AC_Tech.class, AppRun.followNext(grab).getClass());
    }

    /** Waits for the list, checks its newest row goes to the receiver, taps 抢单 there; the screen that follows. */
    private static Activity grabNewest(Activity grab, String receiverTel) {
        // The list sits inside a PullToRefreshListView; the inner ListView is used. The code
        // treats position 1 as the newest order, so it waits until the count is above 1.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) grab.findViewById(R.id.id_lv_order))
                .getRefreshableView();
        assertTrue(AppRun.waitFor(() -> list.getCount() > 1));
        // Row 1's view is built straight from the adapter, and its grab button is clicked there.
        android.view.View newest = list.getAdapter().getView(1, null, list);
        assertNotNull(newest.findViewById(R.id.id_iv_grab_order));
        newest.findViewById(R.id.id_iv_grab_order).performClick();
        Activity pickup = next(grab);
        assertEquals("抢单成功", toast());
        assertEquals(Ac_OrderDetail_daiqujian_person.class, pickup.getClass());
        // The receiver's phone fills in after the screen opens, so it is polled until it matches.
        assertTrue(AppRun.waitFor(() -> text(pickup, R.id.id_tv_receiver_tel).equals(receiverTel)));
        return pickup;
    }
}
