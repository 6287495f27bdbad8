/*
 * Publishes orders from the main screen and reads them back from the server through Backend. One
 * test publishes an immediate sender-paid order and a booked receiver-paid order, then checks that
 * only the booked one is listed for couriers nearby. The other test fills the form step by step
 * and checks that each missing or wrong field is refused before the pay-choice dialog or any next
 * screen appears. Both tests start logged out and register a fresh phone.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_OrdersTest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void publishesAnImmediateAndABookedOrderThatCouriersNearbySee() {
        Activity main = registered("13500090121");
        // 1: pick up now, 寄付: the payment screen takes the order the server made
        Activity orders = order(main, "13500093121", "文件", R.id.id_tv_jifu);
        assertEquals("发布成功", toast());
        Activity pay = AppRun.followNext(orders);
        assertEquals(AC_Payment_Mode.class, pay.getClass());
        // The id is taken from the Order the server created, passed in the payment screen's
        // intent, and is used to read the order back.
        String first = ((Order) pay.getIntent().getSerializableExtra("order")).getId();
        JSONObject sent = Backend.order(UserManager.getUserInfo().getToken(), first);
        // The fields are joined into one string so that a failure shows every field at once; a fee
        // of 10.0 is the one the server recorded.
        assertEquals("IMMEDIATELY WAIT_FOR_PAY ME_PAY 10.0 文件 13500093121", sent.optString("appointmentType") + " "
                + sent.optString("status") + " " + sent.optString("payType") + " " + sent.optDouble("homeDeliveryFee")
                + " " + sent.optString("goodsName") + " " + sent.optString("receiverContactTel"));

        // 2: booked for tomorrow 10:30, 到付: on to My orders
        main = start();
        pickPlace(main, R.id.id_et_start, "深南大道1号");
        pickPlace(main, R.id.id_et_end, "福华路8号");
        click(main, R.id.id_btn_sumbit);
        Activity booked = next(main);
        click(booked, R.id.id_rb_appointment_take);
        Calendar tomorrow = Calendar.getInstance();
        // Choosing a booked pickup opens a date dialog and then a time dialog, each confirmed with
        // its positive button in turn.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(10, 30);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("10:30", text(booked, R.id.id_tv_appointment_time));
        type(booked, R.id.id_et_receiver_name, "李四");
        type(booked, R.id.id_et_receiver_tel, "13500093122");
        type(booked, R.id.id_et_goodsName, "钥匙");
        type(booked, R.id.id_et_number, "2");
        type(booked, R.id.id_et_price, "50");
        // The menu opens the pay-choice dialog; choosing id_tv_daofu skips payment and goes
        // straight to My orders.
        clickMenu(booked);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_daofu).performClick();
        assertEquals(AC_MyOrder.class, next(booked).getClass());
        String second = Backend.newestOrder();
        sent = Backend.order(UserManager.getUserInfo().getToken(), second);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        // Both times are compared in whole minutes: dividing by 60000 drops the seconds and
        // milliseconds that Calendar.getInstance carries from the current clock, so 10:30:17 and
        // 10:30:00 compare equal.
        assertEquals(tomorrow.getTimeInMillis() / 60000, sent.optLong("appointmentDate") / 60000);
        assertEquals("APPOINTMENT IT_PAY 钥匙 2", sent.optString("appointmentType") + " " + sent.optString("payType")
                + " " + sent.optString("goodsName") + " " + sent.optInt("number"));

        // the courier part's nearby list has the 到付 order, not yet the unpaid 寄付 one
        Backend.courierPartSession("13500092121");
        // The courier side has its own session and asks for the first page of up to 10 orders in
        // the city.
        String nearby = Backend.courierCall(ApiUrls.granOrderListUrl, "cityName", "深圳市", "pageNo", "1", "pageSize", "10")
                .optJSONArray("object").toString();
        // The trailing comma keeps an id such as 12 from matching inside 123.
        assertTrue(nearby.contains("\"orderId\":" + second + ","));
        // The sender-paid order is still waiting for payment, so it must not be listed yet.
        assertFalse(nearby.contains("\"orderId\":" + first + ","));
    }

    @Test
    public void checksAddressGoodsAndPhoneBeforePublishing() {
        Activity main = registered("13500090122");
        pickPlace(main, R.id.id_et_start, "深南大道1号");
        click(main, R.id.id_btn_sumbit);
        Activity orders = next(main);
        type(orders, R.id.id_et_receiver_name, "李四");
        type(orders, R.id.id_et_receiver_tel, "13500093123");
        type(orders, R.id.id_et_number, "1");
        type(orders, R.id.id_et_price, "100");
        clickMenu(orders);
        // The receiver's address is checked first, before the goods name.
        assertEquals("请填写完整收件人地址", toast());
        pickPlace(orders, R.id.id_et_end, "福华路8号");
        clickMenu(orders);
        assertEquals("请输入物品名称", toast());
        type(orders, R.id.id_et_goodsName, "文件");
        clickMenu(orders);
        // With address and goods present the menu now opens the pay-choice dialog, even though the
        // phone has not been changed yet.
        Dialog payChoice = ShadowDialog.getLatestDialog();
        assertTrue(payChoice.isShowing());
        payChoice.cancel(); // back, to change the phone, with a digit too few
        // Ten digits, one short, so the phone check must fail.
        type(orders, R.id.id_et_receiver_tel, "1350009312");
        clickMenu(orders);
        assertEquals("请输入收件人正确的手机号码", toast());
        // The phone is checked before the dialog opens, so neither the dialog nor any activity
        // appears.
        assertFalse(payChoice.isShowing());
        assertNull(shadowOf(orders).peekNextStartedActivity());
    }
}
