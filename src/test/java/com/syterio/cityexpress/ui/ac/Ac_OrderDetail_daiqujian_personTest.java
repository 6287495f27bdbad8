package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.view.View;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Ac_OrderDetail_daiqujian_personTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void theSenderSeesTheGrabbedOrderWithoutThePickupPhotos() {
        Activity main = registered("13500090201");
        AppRun.followNext(order(main, "13500093201", "文件", R.id.id_tv_daofu));
        String id = Backend.newestOrder();
        String[] courier = Backend.courier("13500092201");
        assertEquals(0, Backend.post("/Arrive/orderController/grabOrder", "accountId", courier[0],
                "accessToken", courier[1], "orderId", id).optInt("state"));

        Activity my = myOrders(main, 1); // 待取件
        row(tab(my, 1), 1);
        Activity grabbed = next(my);
        assertEquals(Ac_OrderDetail_daiqujian_person.class, grabbed.getClass());
        assertTrue(AppRun.waitFor(() -> text(grabbed, R.id.TextViewOrderId).equals("订单编号:" + id)));
        assertEquals("立即取件 李四 13500093201", text(grabbed, R.id.id_tv_appointment_type) + " "
                + text(grabbed, R.id.id_tv_receiver_name) + " " + text(grabbed, R.id.id_tv_receiver_tel));
        // the photos and 确认取件 are the courier's
        assertEquals(View.GONE, ((View) grabbed.findViewById(R.id.id_ibtn_pic_1).getParent().getParent()).getVisibility());
        assertEquals(View.GONE, grabbed.findViewById(R.id.id_btn_comfirm).getVisibility());
    }
}
