package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the sender screens: a new user's way in (AC_Start, AC_Main, AC_Login,
 * AC_Register1/2) and the small steps a person takes on a screen.
 */
final class Sender {
    static final String PASSWORD = "secret12";

    private Sender() {
    }

    /** The app's own log-out, so that no user of an earlier test is still in UserManager's memory. */
    static void loggedOut() {
        AppRun.server();
        UserManager.cleanInfo(RuntimeEnvironment.getApplication());
    }

    /** AC_Start, then after its 3 s AC_Main. */
    static Activity start() {
        Activity start = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AC_Start.class));
        AppRun.advance(Duration.ofSeconds(4));
        Activity main = AppRun.followNext(start);
        assertEquals(AC_Main.class, main.getClass());
        return main;
    }

    /** From AC_Start: 接单 asks a guest to log in; 注册 there, with the SMS code the phone got; back on AC_Main. */
    static Activity registered(String phone) {
        Activity main = start();
        click(main, R.id.id_tv_grab_order);
        Activity login = AppRun.followNext(main);
        click(login, R.id.buttonRegister);
        Activity reg1 = AppRun.followNext(login);
        type(reg1, R.id.editTextNickname, phone);
        click(reg1, R.id.ButtonCaptchaSend);
        assertTrue(AppRun.waitFor(() -> AppRun.server().lastSmsCode(phone) != null));
        type(reg1, R.id.editTextCaptcha, AppRun.server().lastSmsCode(phone));
        type(reg1, R.id.editTextIdCode, "11010519491231002X");
        type(reg1, R.id.editTextTrueName, "张" + phone.substring(7));
        click(reg1, R.id.ButtonNext);
        Activity reg2 = AppRun.followNext(reg1);
        type(reg2, R.id.editTextNickname, "n" + phone.substring(7));
        type(reg2, R.id.editTextPassword, PASSWORD);
        click(reg2, R.id.buttonFinish);
        assertTrue(AppRun.waitFor(UserManager::isLogin));
        return next(reg2);
    }

    /**
     * A new user with pay password 123456 and a recharge of the yuan paid (back office), logged in
     * again so that the app learns of the password; AC_Main.
     */
    static Activity withBalance(String phone, String yuan) {
        registered(phone);
        String account = UserManager.getUserInfo().getAccount().getId(), token = UserManager.getUserInfo().getToken();
        Backend.post("/sms/getVerificationCode", "phone", phone);
        Backend.post("/Arrive/accountController/userSetPayPassword", "captcha", AppRun.server().lastSmsCode(phone),
                "payPassword", com.syterio.cityexpress.utils.MD5Util.MD5("123456"), "accountId", account, "accessToken", token);
        Backend.post("/Arrive/balanceController/recharge", "money", yuan, "payWay", "PAY_ONLINE_WITH_ALIPAY",
                "accountId", account, "accessToken", token);
        assertTrue(AppRun.server().markPaid(AppRun.server().pendingRechargeId(phone)));
        loggedOut();
        loggedIn(phone);
        return start();
    }

    /** The logged-in user's balance as the server gives it (getBalance). */
    static String balance() {
        return Backend.post("/Arrive/balanceController/getBalance", "accountId", UserManager.getUserInfo().getAccount().getId(),
                "accessToken", UserManager.getUserInfo().getToken()).optString("response_data_key");
    }

    /** From AC_Start: 接单 asks a guest to log in; the user logs in; the screen the app goes on to. */
    static Activity loggedIn(String phone) {
        Activity main = start();
        click(main, R.id.id_tv_grab_order);
        Activity login = AppRun.followNext(main);
        type(login, R.id.editTextNickname, phone);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.buttonLogin);
        return next(login);
    }

    /**
     * On AC_Main: picks both places, submits, fills in AC_Orders (goods may be "" for the mistake)
     * and taps 提交; then, if payChoice is not 0, picks 到付 (id_tv_daofu) or 寄付 (id_tv_jifu).
     * Returns AC_Orders.
     */
    static Activity order(Activity main, String receiverTel, String goods, int payChoice) {
        return order(main, receiverTel, goods, payChoice, "￥10.0");
    }

    /** The same, once AC_Orders shows the fee the server priced (the weight on AC_Main counts). */
    static Activity order(Activity main, String receiverTel, String goods, int payChoice, String fee) {
        pickPlace(main, R.id.id_et_start, "深南大道1号");
        pickPlace(main, R.id.id_et_end, "福华路8号");
        click(main, R.id.id_btn_sumbit);
        Activity orders = AppRun.followNext(main);
        assertTrue(AppRun.waitFor(() -> text(orders, R.id.id_tv_homeDeliveryFee).equals(fee)));
        type(orders, R.id.id_et_receiver_name, "李四");
        type(orders, R.id.id_et_receiver_tel, receiverTel);
        type(orders, R.id.id_et_goodsName, goods);
        type(orders, R.id.id_et_number, "1");
        type(orders, R.id.id_et_price, "100");
        clickMenu(orders);
        if (payChoice != 0) {
            ShadowDialog.getLatestDialog().findViewById(payChoice).performClick();
            AppRun.waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        }
        return orders;
    }

    /** Taps an address field, fills the detail in AC_POI and confirms; the result goes back to the caller. */
    static void pickPlace(Activity from, int field, String detail) {
        click(from, field);
        Activity poi = AppRun.followNext(from);
        assertEquals(AC_POI.class, poi.getClass());
        type(poi, R.id.id_et_poi_detail_address, detail);
        click(poi, R.id.id_btn_poi_ok);
        returnResult(from, poi);
    }

    /** Delivers what a finished screen set as its result to the screen that started it for one. */
    static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity from = shadowOf(finished);
        shadowOf(to).receiveResult(new Intent(to, finished.getClass()), from.getResultCode(), from.getResultIntent());
        AppRun.waitFor(() -> true);
    }

    /** The screen a screen starts next, once it does (after a server reply). */
    static Activity next(Activity a) {
        Activity[] next = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (next[0] = AppRun.followNext(a)) != null));
        AppRun.advance(Duration.ofMillis(500));
        return next[0];
    }

    /** AC_MyOrder opened by the status strip on AC_Main, at tab index tab. */
    static Activity myOrders(Activity main, int tab) {
        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(0);
        ((RadioGroup) main.findViewById(R.id.radioGroupOrder)).getChildAt(tab).performClick();
        return next(main);
    }

    /** The list of tab index tab of AC_MyOrder, after the user taps the tab. */
    static ListView tab(Activity my, int tab) {
        return tab(my, R.id.radioGroup, R.id.viewPagerOrder, tab);
    }

    /**
     * The list on the page of a tab strip (RadioGroup) and ViewPager, after the user taps the tab
     * and the page's refresh (its "正在刷新..." header) is over, as long as the server takes.
     */
    static ListView tab(Activity a, int tabs, int pages, int tab) {
        ((RadioGroup) a.findViewById(tabs)).getChildAt(tab).performClick();
        AppRun.advance(Duration.ofMillis(500));
        ViewPager pager = a.findViewById(pages);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (shownAt(page) == tab) {
                PullToRefreshListView list = page instanceof PullToRefreshListView ? (PullToRefreshListView) page
                        : (PullToRefreshListView) page.findViewById(R.id.ListViewOrder);
                assertTrue("tab " + tab + " still refreshing", AppRun.waitFor(() -> !list.isRefreshing()));
                return list.getRefreshableView();
            }
        }
        throw new AssertionError("tab " + tab + " not shown");
    }

    private static int shownAt(View page) {
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(page.getLayoutParams());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps row position (its own view, as the list shows it) of a list. */
    static void row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppRun.waitFor(() -> true);
    }

    /** The newest dialog's password field filled and 确定 pressed (utils.PasswordDialog). */
    static void password(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextPassword)).setText(password);
        d.findViewById(R.id.buttonRight).performClick();
        AppRun.waitFor(() -> true);
    }

    /** Waits until a dialog showing the text is up (after a server reply). */
    static void dialogSays(String text) {
        assertTrue(text, AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
    }

    /** Presses a button of the newest AlertDialog (DialogInterface.BUTTON_...). */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppRun.waitFor(() -> true);
    }

    /**
     * The phone's storage card and media store: for an app of target 23 the platform turns the
     * file:// Uri in a camera request's EXTRA_OUTPUT into a content:// one after a media scan.
     */
    static void cardMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
    }

    /** The media store's scan: hands back a content:// Uri for the scanned file (and keeps its path). */
    public static class Media extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + path.hashCode()));
            return out;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    /** Taps a photo button and plays the camera: a picture is left where the screen asked for it. */
    static void takePhoto(Activity a, int id) {
        click(a, id);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult(); // the newest
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try {
            Files.copy(Backend.photo().toPath(), new File(Media.scanned).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        AppRun.waitFor(() -> true);
    }

    /** The action-bar text item (ActionBarUtil.initMenuItem on R.id.item1) of a screen. */
    static TextView menuItem(Activity a) {
        View bar = a.getWindow().getDecorView();
        View v = bar.findViewById(2131493180 + R.id.item1);
        if (v == null) {
            v = bar.findViewById(R.id.actionbar_right_btn_txt);
        }
        assertNotNull("no menu item", v);
        return (TextView) v;
    }

    static void clickMenu(Activity a) {
        menuItem(a).performClick();
        AppRun.waitFor(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String screen(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
