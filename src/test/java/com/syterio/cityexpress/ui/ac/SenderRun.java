package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.utils.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the sender part's account screens: a person's taps and the backend stand-in's side. */
final class SenderRun {
    private static final Map<Activity, android.content.Intent> requests = new HashMap<>();

    private SenderRun() {
    }

    /** The sender entry as a person opens it: AC_Start, then AC_Main after the splash; nobody logged in. */
    static AC_Main start() {
        AppRun.server();
        // The phone has its storage card in, as most have.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UserManager.cleanInfo(RuntimeEnvironment.getApplication());
        ShadowToast.reset();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the last one asked for and the person did not follow
        }
        Activity splash = AppRun.launch(new android.content.Intent(RuntimeEnvironment.getApplication(), AC_Start.class));
        AppRun.advance(Duration.ofSeconds(3));
        return (AC_Main) AppRun.followNext(splash);
    }

    /** An account made on the server as the register screens would (SMS code, MD5 password). */
    static void newAccount(String phone, String password, String trueName, String nickName) {
        newAccount(phone, password, trueName, nickName, "");
    }

    /** The same, registered with someone's invitation code. */
    static void newAccount(String phone, String password, String trueName, String nickName, String invite) {
        post("/sms/getVerificationCode", "zone=86&phone=" + phone);
        post("/Arrive/accountController/registerUser", "mobile=" + phone + "&captcha=" + AppRun.server().lastSmsCode(phone)
                + "&idCode=11010519491231002X&trueName=" + enc(trueName) + "&nickName=" + enc(nickName)
                + "&password=" + MD5Util.MD5(password) + "&yaoqing=" + invite);
    }

    /** Taps {@code send} and waits for the new SMS code the phone gets; returns it. */
    static String sms(String phone, View send) {
        String before = AppRun.server().lastSmsCode(phone);
        send.performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.server().lastSmsCode(phone) != null
                && !AppRun.server().lastSmsCode(phone).equals(before)));
        return AppRun.server().lastSmsCode(phone);
    }

    /** AC_Login, reached as a guest reaches it: 我的, the picture, 登录 on the login prompt. */
    static Activity loginScreen(AC_Main main) {
        main.findViewById(R.id.id_tv_mine).performClick();
        main.findViewById(R.id.id_iv_title_img).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.buttonRight);
        return AppRun.followNext(main);
    }

    /** Logs in through the login screen; returns the AC_Main shown then. */
    static AC_Main login(AC_Main main, String phone, String password) {
        Activity login = loginScreen(main);
        type(login, R.id.editTextNickname, phone);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("登录成功");
        AC_Main next = (AC_Main) AppRun.followNext(login);
        assertNotNull(next);
        next.findViewById(R.id.id_tv_mine).performClick();
        return next;
    }

    /** 设置 -> 退出登录, as the user leaves. */
    static void logout(AC_Main main) {
        mineRow(main, 6);
        AppRun.followNext(main).findViewById(R.id.ButtonLogoff).performClick();
    }

    /** Waits for a reply to make {@code from} open another screen of the app, and opens it. */
    static Activity awaitNext(Activity from) {
        Activity[] next = new Activity[1];
        AppRun.waitFor(() -> (next[0] = AppRun.followNext(from)) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** The system starts the service of this class that the app asked for last. */
    static <T extends android.app.Service> T startService(Class<T> service) {
        android.content.Intent start = null;
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                start = i;
            }
        }
        assertNotNull(service.getSimpleName() + " was not started", start);
        return Robolectric.buildService(service, start).create().startCommand(0, 1).get();
    }

    /** Opens the screen {@code from} started for a result. */
    static Activity openForResult(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // the same start, in the list of all starts; it is opened below
        }
        Activity child = AppRun.launch(request.intent);
        requests.put(child, request.intent);
        return child;
    }

    /** Hands the result {@code child} set, when it finished, back to {@code from}. */
    static void returnResult(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks a picture from the album through the picture dialog that {@code screen} shows. */
    static void pickPicture(Activity screen, String name, byte[] data) {
        click(ShadowDialog.getLatestDialog(), R.id.buttonPhotoAlbum);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
        photo.getParentFile().mkdirs();
        try {
            Files.write(photo.toPath(), data);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps item {@code position} of a list, its row made as the list shows it. */
    static void listRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Taps row {@code position} of the list on the 我的 page. */
    static void mineRow(AC_Main main, int position) {
        listRow(main.findViewById(R.id.id_lv_setting), position);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Types into the password dialog now showing and confirms it. */
    static void password(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextPassword)).setText(password);
        d.findViewById(R.id.buttonRight).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page a web view of the app loads, fetched as the web view would (through the phone's network). */
    static String page(android.webkit.WebView web) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            assertEquals(200, c.getResponseCode());
            assertTrue(c.getContentType().startsWith("text/html"));
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a reply to show this toast; the next wait is for a toast shown after it. */
    static void awaitToast(String text) {
        AppRun.waitFor(() -> text.equals(toast()));
        assertEquals(text, toast());
        ShadowToast.reset();
    }

    /** Taps the screen's action-bar menu item (R.id.item1's text or picture). */
    static void menuItem(Activity a) {
        View decor = a.getWindow().getDecorView();
        AppRun.waitFor(() -> decor.findViewById(2131493180 + R.id.item1) != null
                || decor.findViewById(R.id.actionbar_right_btn) != null);
        View text = decor.findViewById(2131493180 + R.id.item1);
        (text != null ? text : decor.findViewById(R.id.actionbar_right_btn)).performClick();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
