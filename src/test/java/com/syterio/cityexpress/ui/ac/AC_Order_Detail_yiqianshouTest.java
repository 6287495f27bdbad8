/*
 * Has the sender open a delivered order, view the photos taken at signing, and rate the courier,
 * then checks that a second visit shows the order as rated with the button no longer clickable.
 * Backend creates and signs the order directly, so it appears under the sender's signed tab
 * without any courier screens. signedOrder opens that tab and waits for the details, and both
 * visits go through it.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.widget.PictureViewFra;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_Order_Detail_yiqianshouTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void theSenderViewsThePhotosAndRatesTheCourierOnce() {
        Activity main = registered("13500090181");
        AppRun.followNext(order(main, "13500093181", "文件", R.id.id_tv_daofu));
        String id = Backend.newestOrder();
        // The server signs the order on the courier's behalf, so no courier activity is involved
        // in this test.
        Backend.pickUpAndSign(Backend.courier("13500092181"), id, "13500093181");

        Activity signed = signedOrder(main);
        assertEquals("订单编号:" + id, text(signed, R.id.TextViewOrderId));
        // The third picture button opens the viewer on the list's third URL, at index 2, which is
        // why the viewer reports 3/4.
        click(signed, R.id.id_ibtn_pic_3); // the first photo taken at signing
        Activity pictures = AppRun.followNext(signed);
        assertEquals(PictureViewFra.class, pictures.getClass());
        ArrayList<String> urls = pictures.getIntent().getStringArrayListExtra("urls");
        assertEquals(4, urls.size());
        // The signing photos are stored under a path that holds the order id, which ties the
        // viewer to this order.
        assertTrue(urls.get(2).contains("/signGoods/" + id + "/"));
        assertTrue(screen(pictures).contains("3/4"));

        // 评价有礼, until the courier's details have come ("目前网络不通畅，请稍后再试" before)
        assertTrue(AppRun.waitFor(() -> signed.findViewById(R.id.id_btn_comfirm).performClick()
                && shadowOf(signed).peekNextStartedActivity() != null));
        Activity comment = AppRun.followNext(signed);
        assertEquals(AC_Comment.class, comment.getClass());
        assertEquals("王2181", text(comment, R.id.TextViewName));
        click(comment, R.id.ButtonOk);
        assertEquals("评价的内容不能为空", toast());
        click(comment, R.id.ImageViewEvaluationStars4);
        type(comment, R.id.EditTextEvaluationContent, "很快，很小心");
        click(comment, R.id.ButtonOk);
        assertTrue(AppRun.waitFor(comment::isFinishing));
        assertEquals("评价成功", toast());
        JSONObject order = Backend.order(UserManager.getUserInfo().getToken(), id);
        assertTrue(order.optBoolean("evaluated"));

        // The app is restarted so the order is read back from the server, which now records it as
        // rated.
        Activity again = signedOrder(start());
        assertEquals("已完成评价", text(again, R.id.id_btn_comfirm));
        assertFalse(again.findViewById(R.id.id_btn_comfirm).isClickable());
    }

    /** My orders, 已签收, the newest row. */
    private static Activity signedOrder(Activity main) {
        // Tab 4 of My orders holds the signed orders, and row 1 is opened as the newest.
        Activity my = myOrders(main, 4);
        row(tab(my, 4), 1);
        Activity signed = next(my);
        assertEquals(AC_Order_Detail_yiqianshou.class, signed.getClass());
        assertTrue(AppRun.waitFor(() -> text(signed, R.id.TextViewGoodName).equals("文件")));
        return signed;
    }
}
