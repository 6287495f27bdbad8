/*
 * Robolectric tests for push messages. Each test starts the MessageSystem service that AC_Main
 * asked the system for, and only then sends a push through PushManager. They check what follows: a
 * notification, the unread badge on the main screen, the entry in Ac_Message_System, the read mark
 * clearing, and whether an account's message is listed depending on login state. Stored login info
 * is cleared before and after every test, so each one starts and ends as a guest.
 */
package com.syterio.cityexpress.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.ui.ac.AC_Login;
import com.syterio.cityexpress.ui.ac.AC_Main;
import com.syterio.cityexpress.ui.ac.Ac_Message_System;
import com.syterio.cityexpress.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * Robolectric's application, used as the context for intents, system services and UserManager
     * in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newUser() {
        AppRun.server();
        // Clearing the stored user here and again in logOut keeps a login made in one test from
        // reaching the next.
        UserManager.cleanInfo(app);
    }

    @After
    public void logOut() {
        UserManager.cleanInfo(app);
    }

    @Test
    public void pushedMessageIsNotifiedStoredAndListed() throws Exception {
        AC_Main main = (AC_Main) AppRun.launch(new Intent(app, AC_Main.class));
        startMessageSystem(main);

        // The push is handled on the main looper, so idling it runs the notification and badge
        // updates before anything is asserted.
        PushManager.getInstance().sendMessage(app, "{\"push_type\":17,\"content\":\"送您一张5元优惠券\"}");
        ShadowLooper.idleMainLooper();

        // The shadow NotificationManager keeps every notification posted. Exactly one is expected,
        // carrying the push content as its text and the system-message title.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("系统消息", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("送您一张5元优惠券", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // imageViewHot on the main screen is the unread badge; it must show once a message
        // arrives.
        View badge = main.getWindow().getDecorView().findViewById(R.id.imageViewHot);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Tapping the notification opens the message list, which shows the stored message.
        shown.get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        // followNext(main) must yield the list screen that the notification's pending intent
        // started.
        Activity list = AppRun.followNext(main);
        assertTrue(list instanceof Ac_Message_System);
        // texts joins every text in the view tree. Passing it as the assertion message prints the
        // whole screen if the check fails.
        String texts = AppRun.texts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("系统消息") && texts.contains("送您一张5元优惠券"));
    }

    @Test
    public void readingAMessageClearsItsMarkAndTheBadge() {
        // Built through a controller rather than AppRun.launch so the test can pause and later
        // resume the same main screen.
        ActivityController<AC_Main> screen = Robolectric.buildActivity(AC_Main.class).setup();
        AC_Main main = screen.get();
        startMessageSystem(main);
        // push_type 99 carries its title and message inside diy; they become the row's first and
        // third lines.
        PushManager.getInstance().sendMessage(app, "{\"push_type\":99,\"diy\":{\"title\":\"活动通知\",\"msg\":\"周末寄件八折\"}}");
        ShadowLooper.idleMainLooper();
        View badge = main.getWindow().getDecorView().findViewById(R.id.imageViewHot);
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.getWindow().getDecorView().findViewById(R.id.actionbar_right_btn).performClick();
        // Pausing main before the list opens lets the later resume act as returning to it.
        screen.pause();
        ListView list = ((ListActivity) AppRun.followNext(main)).getListView();
        View row = list.getAdapter().getView(0, null, list);
        // A row reads title, age, message, then anything. The age is one digit followed by 秒前, so
        // this holds only while the message is under ten seconds old.
        assertTrue(AppRun.texts(row).matches("活动通知\n\\d秒前\n周末寄件八折\n[\\s\\S]*"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewHot).getVisibility());
        // Clicking the row marks it read. A fresh getView is then needed because the old row view
        // is not rebound.
        list.performItemClick(row, 0, 0);
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageViewHot).getVisibility());

        // On resume the main screen must hide the badge, since no unread message is left.
        screen.resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void anAccountsMessageIsListedOnlyWhileItIsLoggedIn() throws Exception {
        // logIn registers a new account and logs in through the UI; the push below belongs to that
        // account.
        AC_Main main = logIn("13500080002");
        startMessageSystem(main);
        PushManager.getInstance().sendMessage(app, "{\"push_type\":15,\"content\":\"充值50.00元成功\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(listed().contains("充值50.00元成功"));

        // With the login cleared, a freshly opened list must leave out the account's message.
        UserManager.cleanInfo(app); // what the settings screen's log-off does
        assertFalse(listed().contains("充值50.00元成功"));
    }

    private String listed() {
        // A new list screen is launched on each call, so it reflects the login state at that
        // moment.
        Activity list = AppRun.launch(new Intent(app, Ac_Message_System.class));
        return AppRun.texts(list.getWindow().getDecorView());
    }

    /** An account made on the stand-in, logged in through the app's login screen; returns the main screen it opens. */
    private AC_Main logIn(String phone) throws Exception {
        // Registration needs an SMS code, so one is requested first and then read back by phone.
        // Both responses are closed unread because only their effects matter.
        OkHttpClient http = new OkHttpClient();
        String base = AppRun.server().baseUrl();
        http.newCall(new Request.Builder().url(base + "/sms/getVerificationCode")
                .post(new FormBody.Builder().add("phone", phone).build()).build()).execute().close();
        // The password is sent as the MD5 of secret1, while the login screen below is given plain
        // secret1.
        http.newCall(new Request.Builder().url(base + "/Arrive/accountController/registerUser")
                .post(new FormBody.Builder().add("mobile", phone).add("password", MD5Util.MD5("secret1"))
                        .add("captcha", AppRun.server().lastSmsCode(phone)).add("nickName", "寄件人").build()).build()).execute().close();
        Activity login = AppRun.launch(new Intent(app, AC_Login.class));
        ((EditText) login.findViewById(R.id.editTextNickname)).setText(phone);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        // waitFor reports whether the condition came true; asserting it fails the test if login
        // never completes.
        assertTrue(AppRun.waitFor(UserManager::isLogin));
        return (AC_Main) AppRun.followNext(login);
    }

    /** The system runs the service AC_Main asked for. */
    private static void startMessageSystem(Activity main) {
        // getNextStartedService returns the intent AC_Main asked for. Robolectric does not run
        // started services itself, so the service is created and sent one start command with flags
        // 0 and start id 1.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(MessageSystem.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MessageSystem.class, service).create().startCommand(0, 1);
    }
}
