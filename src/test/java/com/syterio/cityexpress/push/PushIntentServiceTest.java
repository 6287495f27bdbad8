/*
 * Tests how pushed messages reach the courier. push feeds a JSON payload to PushManager and runs
 * the PushIntentService starts it records, and the tests then check dialogs, spoken text,
 * notifications and the screens these open. Type 1 payloads are normal order offers and type 20
 * quick orders: a dialog over the open app, or a notification opening ActivityDialog when the app
 * is in the background. Types 2 and 10 are notices. grab taps an offer's button and checks that
 * the grab succeeded and that the order detail opened.
 */
package com.syterio.cityexpress.push;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.ActivityDialog;
import com.syterio.cityexpress.activity.GrabOrderDetailActivity;
import com.syterio.cityexpress.activity.mine.MyBalanceActivity;
import com.syterio.cityexpress.activity.mine.MyMessageActivity;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {
    /** Where the customer's orders in these tests are picked up, some 6.6 km from the courier. */
    private static final double LAT = 22.59, LNG = 114.1;
    private Application app;

    @Before
    public void setUp() {
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeApp() {
        CourierOnDuty.closeApp();
    }

    @Test
    public void newOrdersPushedToTheOpenAppAreOfferedOneAfterTheOtherAndGrabbed() {
        // Each test signs up a courier first; the orders below are placed at LAT/LNG so they can
        // be offered to it.
        Activity main = CourierOnDuty.signUp("13500160001").get();
        int first = CourierOnDuty.placeOrder("福华三路100号", "科苑路8号", LAT, LNG);
        int second = CourierOnDuty.placeOrder("益田路20号", "宝民一路3号", LAT, LNG);
        push(normalOrder(first, "深圳市福华三路100号", "深圳市科苑路8号"));
        push(normalOrder(second, "深圳市益田路20号", "深圳市宝民一路3号"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's texts in order: type name, the 60-second countdown, revenue, the extras
        // line (zero markup, uninsured here), distance, item and both addresses.
        assertEquals("实时订单\n    60\n15元\n（含：加价0.0元 未投保）\n距离：\n6.78公里\n物品：\n文件\n"
                + "深圳市福华三路100号\n深圳市科苑路8号\n抢单\n", AppRun.texts(dialog.getWindow().getDecorView()));
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("实时订单，从深圳市福华三路100号到深圳市科苑路8号"));
        grab(dialog, main, first);

        // The second order waited in the queue and comes up once the server allows another grab.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != dialog));
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next.isShowing());
        assertEquals("深圳市益田路20号", text(next, R.id.tv_addrSend));
        grab(next, main, second);
    }

    @Test
    public void orderPushedWhileTheAppIsInTheBackgroundOpensActivityDialogFromTheNotification() {
        ActivityController<Activity> main = CourierOnDuty.signUp("13500160002");
        int first = CourierOnDuty.placeOrder("福华三路102号", "科苑路10号", LAT, LNG);
        int second = CourierOnDuty.placeOrder("益田路22号", "宝民一路5号", LAT, LNG);
        // Pausing and stopping the main activity puts the app in the background, so pushes are
        // shown as notifications.
        main.pause().stop();
        push(normalOrder(first, "深圳市福华三路102号", "深圳市科苑路10号"));
        push("{\"type\":20,\"content\":{\"orderId\":" + second + ",\"senderLatitude\":\"" + LAT + "\","
                + "\"senderLongitude\":\"" + LNG + "\",\"orderTypeName\":\"预约订单\",\"senderName\":\"孙女士\","
                + "\"senderAddress\":\"深圳市益田路22号\",\"pickUpTime\":\"2030-01-01 14:30\",\"itemTypeName\":\"文件\","
                + "\"projectedRevenue\":18,\"increaseCommission\":3,\"guaranteedPrice\":2}}");
        // In the background the app speaks a general prompt instead of the route.
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("一呼百送有实时订单,快来抢单吧"));

        // Offers are posted with the order id as notification id, so each one opens its own offer.
        ActivityController<Activity> offer = openNotification(first);
        assertEquals(ActivityDialog.class, offer.get().getClass());
        assertEquals("深圳市科苑路10号", text(offer.get(), R.id.tv_addrReceive));
        offer.get().findViewById(R.id.tv_grab_btn).performClick();
        assertTrue(AppRun.waitFor(() -> offer.get().isFinishing()));
        assertEquals("恭喜，抢单成功", ShadowToast.getTextOfLatestToast());
        // After the grab, ActivityDialog finishes and starts the order detail with order_id.
        Intent detail = shadowOf(offer.get()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getIntExtra("order_id", 0));

        // A quick order: its own layout, with the sender's name and the extras, and a detail link.
        ActivityController<Activity> quick = openNotification(second);
        // The type 20 layout shows the markup and insured amounts from increaseCommission 3 and
        // guaranteedPrice 2, plus the pick-up time, sender and a detail link.
        assertEquals("预约订单\n60\n18元\n含：加价3.0元 保险2.0元\n距离：\n6.78公里\n物品：\n文件\n取件时间：\n2030-01-01 14:30\n"
                + "寄件人：\n孙女士\n深圳市益田路22号\n查看详情\n抢单\n", AppRun.texts(quick.get().getWindow().getDecorView()));
        quick.get().findViewById(R.id.tv_see_detail).performClick();
        assertTrue(quick.get().isFinishing());
        Intent grabDetail = shadowOf(quick.get()).getNextStartedActivity();
        assertEquals(GrabOrderDetailActivity.class.getName(), grabDetail.getComponent().getClassName());
        assertEquals(second, grabDetail.getIntExtra("orderId", 0));
        // The detail link passes orderId rather than order_id, and expressOrderType 2.
        assertEquals(2, grabDetail.getIntExtra("expressOrderType", 0));
    }

    @Test
    public void offersEndWhenTheOrderIsTakenMalformedOrNotAnsweredInAMinute() {
        Activity main = CourierOnDuty.signUp("13500160003").get();
        int order = CourierOnDuty.placeOrder("福华三路104号", "科苑路12号", LAT, LNG);
        push(normalOrder(order, "深圳市福华三路104号", "深圳市科苑路12号"));
        grab(ShadowDialog.getLatestDialog(), main, order);
        // The same order pushed again: the grab is refused with the server's reason.
        push(normalOrder(order, "深圳市福华三路104号", "深圳市科苑路12号"));
        // The courier already holds this order, so the server refuses the grab and its message is
        // toasted while the dialog still closes.
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_grab_btn).performClick();
        assertTrue(AppRun.waitFor(() -> !again.isShowing()));
        assertEquals("您已经抢到该订单", ShadowToast.getTextOfLatestToast());
        // A quick order missing a field is dropped with a notice.
        push("{\"type\":20,\"content\":{\"orderId\":" + order + "}}");
        // A type 20 payload with only orderId fails to parse, a toast says so, and no offer is
        // shown.
        assertEquals("解析推送消息失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An offer nobody answers counts down and closes itself after 60 seconds.
        push(normalOrder(order, "深圳市福华三路104号", "深圳市科苑路12号"));
        Dialog unanswered = ShadowDialog.getLatestDialog();
        // After 30 s the offer is still open; a further 31 s passes the 60-second countdown and it
        // closes.
        AppRun.advance(Duration.ofSeconds(30));
        assertTrue(unanswered.isShowing());
        AppRun.advance(Duration.ofSeconds(31));
        assertFalse(unanswered.isShowing());
    }

    @Test
    public void noticesAreSpokenAndOpenTheirScreenFromTheNotification() {
        CourierOnDuty.signUp("13500160004");
        push("{\"type\":2,\"content\":\"您已成功充值100元\"}");
        push("{\"type\":10,\"content\":\"订单100001已取消配送\"}");
        assertTrue(SpeechSynthesizer.getSpokenTexts().contains("您已成功充值100元"));
        // Notices use their type as notification id: 2 for a recharge and 10 for a cancelled
        // delivery.
        Notification recharge = shadowOf(notifications()).getNotification(2);
        assertEquals("充值成功", recharge.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您已成功充值100元", recharge.extras.getString(Notification.EXTRA_TEXT));
        // The recharge notice opens the balance screen, and the cancellation notice opens
        // messages.
        assertEquals(MyBalanceActivity.class.getName(),
                shadowOf(recharge.contentIntent).getSavedIntent().getComponent().getClassName());
        Notification cancelled = shadowOf(notifications()).getNotification(10);
        assertEquals("取消配送提醒", cancelled.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyMessageActivity.class.getName(),
                shadowOf(cancelled.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static String normalOrder(int orderId, String from, String to) {
        // Builds a type 1 payload at LAT/LNG with revenue 15, no extras and expressOrderType 1;
        // the coordinates are sent as JSON strings.
        return "{\"type\":1,\"content\":{\"orderId\":" + orderId + ",\"orderTypeName\":\"实时订单\","
                + "\"senderAddress\":\"" + from + "\",\"receiverAddress\":\"" + to + "\","
                + "\"senderLatitude\":\"" + LAT + "\",\"senderLongitude\":\"" + LNG + "\",\"itemTypeName\":\"文件\","
                + "\"guaranteedPrice\":0,\"increaseCommission\":0,\"projectedRevenue\":15,\"expressOrderType\":1}}";
    }

    private static void grab(Dialog offer, Activity main, int orderId) {
        offer.findViewById(R.id.tv_grab_btn).performClick();
        assertTrue(AppRun.waitFor(() -> !offer.isShowing()));
        assertEquals("恭喜，抢单成功", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes each intent it returns, so the next intent here is the
        // one this grab started.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderId, detail.getIntExtra("order_id", 0));
    }

    private ActivityController<Activity> openNotification(int id) {
        Notification n = shadowOf(notifications()).getNotification(id);
        // Launches the intent saved in the notification's PendingIntent, as a tap on it would.
        return CourierOnDuty.launch(shadowOf(n.contentIntent).getSavedIntent());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Object screen, int id) {
        // Looks the view up on a dialog or on an activity, whichever screen is given.
        return ((TextView) (screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
                : ((Activity) screen).findViewById(id))).getText().toString();
    }

    /** A message put into the push stand-in; the system then runs the GTIntentService it started. */
    private void push(String payload) {
        PushManager.getInstance().sendMessage(app, payload);
        // Drains every recorded service start; PushIntentService starts are run with their intent,
        // and the rest are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (PushIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildIntentService(PushIntentService.class, i).create().handleIntent();
            }
        }
        // Idles the main looper so the dialogs, toasts and notifications the service posted appear
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
