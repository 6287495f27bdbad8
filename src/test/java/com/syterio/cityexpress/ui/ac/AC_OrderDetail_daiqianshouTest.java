/*
 * Runs a cash-on-delivery order through the signing screen twice, once as the sender and once as
 * the courier, using Robolectric activities, the static helpers from Sender, and Backend calls
 * that set up the server. The sender's copy of the screen must hide the sign button and resolve
 * the courier's pushed location into an address. The courier's copy must require two photos, send
 * an unpaid order to AC_Payment_Mode, and once the server marks it paid, hand off to AC_Order_OK
 * for the receiver's SMS code. The session changes midway: loggedOut drops the sender so
 * fromHistory can log the courier in, and later fromHistory(null) reuses that login.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_OrderDetail_daiqianshouTest {
    @Before
    public void setUp() {
        // Each test starts with no user logged in, so registered and loggedIn always begin from
        // the same state.
        loggedOut();
    }

    @Test
    public void theSenderSeesTheCourierWhoSignsWithPhotosPaymentOnDeliveryAndTheReceiversCode() {
        Activity main = registered("13500090171");
        // Choosing id_tv_daofu leaves the order unpaid, which is what later sends the courier to
        // the payment screen instead of the code check.
        AppRun.followNext(order(main, "13500093171", "文件", R.id.id_tv_daofu)); // paid on delivery
        String id = Backend.newestOrder();
        String[] courier = Backend.courier("13500092171");
        Backend.pickUpAndSign(courier, id, null);
        // The courier's location goes to the server here so that the sender's refresh below has a
        // position to turn into an address.
        Backend.post("/PushServer/GTPushController/updateLocation", "alias", courier[0], "latitude", "22.5431", "longitude", "114.0579");

        Activity my = myOrders(main, 0);
        // Row 1 of the first tab is opened as the newest order, the same position fromHistory uses
        // on the courier side.
        row(tab(my, 0), 1);
        Activity onTheWay = next(my);
        assertEquals(AC_OrderDetail_daiqianshou.class, onTheWay.getClass());
        // The details arrive asynchronously, so the test polls until the receiver's name is filled
        // in before reading the other fields.
        assertTrue(AppRun.waitFor(() -> text(onTheWay, R.id.TextViewReceiver).equals("王2171")));
        assertEquals("订单编号：" + id + " 待签收", text(onTheWay, R.id.TextViewOrderId) + " " + text(onTheWay, R.id.TextViewOrderStatus));
        assertEquals(View.GONE, onTheWay.findViewById(R.id.ButtonOK).getVisibility()); // signing is the courier's
        click(onTheWay, R.id.TextViewRefreshLocation);
        assertTrue(AppRun.waitFor(() -> text(onTheWay, R.id.TextViewAddress).equals("深圳市福田区市民中心")));

        loggedOut();
        // From here the sender's activities are left alone; the courier logs in and opens the same
        // order from the courier's history.
        Activity signing = fromHistory("13500092171");
        click(signing, R.id.ButtonOK);
        // With no photos taken the click only shows this toast and stays on the screen.
        assertEquals("请上传2张物品正反照才能确认收货哦.", toast());
        cardMounted();
        takePhoto(signing, R.id.ImageViewGoodPicture3);
        takePhoto(signing, R.id.ImageViewGoodPicture4);
        click(signing, R.id.ButtonOK);
        // Because the order is still unpaid, the confirm click opens the payment screen and passes
        // the uploaded photo URLs as extras, such as imageUrl_2.
        Activity pay = next(signing); // not paid yet
        assertEquals(AC_Payment_Mode.class, pay.getClass());
        assertTrue(pay.getIntent().getStringExtra("imageUrl_2").endsWith(".jpg"));
        click(pay, R.id.id_tv_payway_for_alipay);
        // Alipay reports a user cancel in this environment, so the payment screen stays open and
        // the order stays unpaid.
        assertTrue(AppRun.waitFor(() -> "支付失败用户取消".equals(toast())));
        assertFalse(pay.isFinishing());

        assertTrue(AppRun.server().markPaid(id)); // the receiver paid
        // A null phone reuses the courier still logged in; the new signing screen starts with no
        // photos, so both are taken again.
        signing = fromHistory(null);
        takePhoto(signing, R.id.ImageViewGoodPicture3);
        takePhoto(signing, R.id.ImageViewGoodPicture4);
        // A long click opens the picture viewer on that photo, and its header 4/4 shows it is the
        // fourth of four pictures.
        signing.findViewById(R.id.ImageViewGoodPicture4).performLongClick(); // the picture just taken, large
        Activity pictures = AppRun.followNext(signing);
        assertTrue(screen(pictures).startsWith("4/4\n"));
        // The code sent before signing is kept so the wait below can tell when signing has sent
        // the receiver a new one.
        String pickupCode = AppRun.server().lastSmsCode("13500093171");
        click(signing, R.id.ButtonOK);
        Activity ok = next(signing);
        assertEquals(AC_Order_OK.class, ok.getClass());
        assertEquals("我们已经将手机号码发送到13500093171上了，请询问机主获取验证码", text(ok, R.id.TextViewTip));
        assertTrue(AppRun.waitFor(() -> !AppRun.server().lastSmsCode("13500093171").equals(pickupCode)));
        // Types a code that always differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000", so the server must refuse it.
        type(ok, R.id.EditTextCode, "000000".equals(AppRun.server().lastSmsCode("13500093171")) ? "111111" : "000000");
        click(ok, R.id.ButtonNext);
        assertTrue(AppRun.waitFor(() -> "提交失败:验证码不正确".equals(toast())));
        type(ok, R.id.EditTextCode, AppRun.server().lastSmsCode("13500093171"));
        click(ok, R.id.ButtonNext);
        assertTrue(AppRun.waitFor(ok::isFinishing));
        assertEquals("提交成功", toast());
        // The code screen's result is handed back to the signing screen, which finishes on
        // receiving it.
        returnResult(signing, ok);
        assertTrue(signing.isFinishing());
        assertEquals("ORDER_ACCOMPLISHED", Backend.order(UserManager.getUserInfo().getToken(), id).optString("status"));
        assertEquals("10.00", Backend.post("/Arrive/balanceController/getBalance", "accountId", courier[0],
                "accessToken", courier[1]).optString("response_data_key")); // the commission
    }

    /** The courier (logged in if a phone is given) opens 接单历史, 待签收, the newest order. */
    private static Activity fromHistory(String courierPhone) {
        // A null phone restarts the app with whoever is already logged in; otherwise that courier
        // logs in first.
        Activity main = courierPhone == null ? start() : loggedIn(courierPhone);
        assertEquals(AC_Grab_Order.class, next(main).getClass()); // where the app takes a courier first
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(1);
        click(main, R.id.id_llayout_jd_history);
        Activity history = next(main);
        ListView toSign = tab(history, R.id.id_rg_tab, R.id.id_vp_order, 1);
        // More than one item is awaited because row 1, not row 0, is opened next.
        assertTrue(AppRun.waitFor(() -> toSign.getCount() > 1));
        row(toSign, 1);
        Activity signing = next(history);
        assertEquals(AC_OrderDetail_daiqianshou.class, signing.getClass());
        // The sign button is shown only for the courier, and the goods name proves the order's
        // details have loaded.
        assertTrue(AppRun.waitFor(() -> signing.findViewById(R.id.ButtonOK).getVisibility() == View.VISIBLE
                && text(signing, R.id.TextViewGoodName).equals("文件")));
        return signing;
    }
}
