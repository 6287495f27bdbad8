package com.syterio.cityexpress;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.model.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the courier's jobs: a new courier signs up, applies and is approved (the back
 * office's review is the test's call), the phone's camera answers a capture, and a customer places
 * an order through the sender app's backend calls.
 */
public final class CourierOnDuty {
    private static String customerToken;
    private static final Map<Activity, ActivityController<Activity>> controllers = new HashMap<>();

    private CourierOnDuty() {
    }

    /** Register, log in and apply through the app's screens; returns the main screen once approved. */
    public static ActivityController<Activity> signUp(String phone) {
        BackendServer server = AppRun.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).get();
        login.findViewById(R.id.btn_add_us).performClick();
        Activity addUs = follow(login).get();
        ImageView captcha = addUs.findViewById(R.id.auth_code_view);
        assertTrue(AppRun.waitFor(() -> captcha.getTag() != null));
        type(addUs, R.id.et_phone, phone);
        type(addUs, R.id.et_v_img_code, server.captchaText((String) captcha.getTag()));
        addUs.findViewById(R.id.btn_get_code).performClick();
        assertTrue(AppRun.waitFor(() -> server.lastSmsCode(phone) != null));
        type(addUs, R.id.et_yzm, server.lastSmsCode(phone));
        type(addUs, R.id.et_pwd, "abc123");
        type(addUs, R.id.et_pwd_ensure, "abc123");
        addUs.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(addUs::isFinishing));

        Activity apply = follow(addUs).get();
        type(apply, R.id.et_real_name, "王小明");
        type(apply, R.id.et_id_card, "440304199001011234");
        apply.findViewById(R.id.tv_city).performClick();
        Intent city = new Intent().putExtra("city_name", "深圳市").putExtra("city_code", 440300)
                .putExtra("district_name", "福田区").putExtra("district_code", 440304);
        answer(apply, city);
        apply.findViewById(R.id.tv_vehicle).performClick();
        answer(apply, new Intent().putExtra("VEHICLE", "电动车"));
        for (int id : new int[]{R.id.iv_card_keep, R.id.iv_card_front, R.id.iv_card_back}) {
            apply.findViewById(id).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            camera(apply);
        }
        apply.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.waitFor(apply::isFinishing));
        assertTrue(server.reviewApplication(phone, true));
        return follow(apply);
    }

    /**
     * The phone's media store, as far as the system's start of a camera intent uses it: a file
     * output of an app targeting an old SDK is scanned and handed on as the same file.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's camera: writes a picture where the app asked and returns RESULT_OK. */
    public static void camera(Activity activity) {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The phone's camera closed without a picture. */
    public static void cameraCancelled(Activity activity) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
    }

    /** A customer's order picked up at the given point, published through the sender app's calls. */
    public static int placeOrder(String from, String to, double latitude, double longitude) {
        if (customerToken == null) {
            String phone = "13500169999";
            post("/sms/getVerificationCode", "phone=" + phone);
            JsonObject reg = post("/Arrive/accountController/registerUser", "mobile=" + phone
                    + "&password=pw&captcha=" + AppRun.server().lastSmsCode(phone));
            customerToken = reg.get("access_token").getAsString();
        }
        JsonObject order = new JsonObject();
        order.addProperty("bookerName", "孙女士");
        order.addProperty("bookerContactTel", "13500169998");
        order.addProperty("startPointProvince", "广东省");
        order.addProperty("startPointCity", "深圳市");
        order.addProperty("startPointDetail", from);
        order.addProperty("latitude", latitude);
        order.addProperty("longitude", longitude);
        order.addProperty("receiverName", "周先生");
        order.addProperty("receiverContactTel", "13500169997");
        order.addProperty("destinationCity", "深圳市");
        order.addProperty("destinationDetail", to);
        order.addProperty("goodsName", "文件");
        order.addProperty("weight", 1);
        order.addProperty("homeDeliveryFee", 15);
        order.addProperty("appointmentType", "IMMEDIATELY");
        order.addProperty("payType", "IT_PAY");
        JsonObject out = post("/Arrive/orderController/publishOrderWithoutAudio",
                "accessToken=" + customerToken + "&orderJson=" + enc(order.toString()));
        return out.getAsJsonObject("order").get("id").getAsInt();
    }

    /** Where the server has the courier now ("lat,lng"), as the sender app's driver-location call answers. */
    public static String serverLocation() {
        JsonObject o = post("/PushServer/GTPushController/getDriverLocation", "alias=" + UserSession.getUserId());
        if (o.get("state").getAsInt() != 0) {
            return null;
        }
        JsonObject at = o.getAsJsonObject("response_data_key");
        return at.get("latitude").getAsString() + "," + at.get("longitude").getAsString();
    }

    /**
     * The courier pulls the home list down to reload the nearby orders. The drag itself is not
     * played; its end is: the refresh listener the home screen set on the pull layout is called.
     */
    public static void pullHomeList(Activity main) {
        SwipeRefreshLayout pull = main.findViewById(R.id.swipe_refresh_widget);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The home list's row of the order picked up at this address. */
    public static View homeRow(Activity main, String senderAddress) {
        RecyclerView list = find(main.getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView from = list.getChildAt(i).findViewById(R.id.tv_addrSend);
            if (from != null && from.getText().toString().contains(senderAddress)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + senderAddress + " in " + AppRun.texts(list));
    }

    /** Grabs the order from its home row; returns its detail screen once loaded. */
    public static FragmentActivity grabFromHome(Activity main, String senderAddress) {
        int toasts = ShadowToast.shownToastCount();
        homeRow(main, senderAddress).findViewById(R.id.tv_grab_btn).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("恭喜，抢单成功", ShadowToast.getTextOfLatestToast());
        FragmentActivity detail = (FragmentActivity) follow(main).get();
        // The pager is shown from the start; the order's pages come with the detail's answer.
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null));
        // The pager adds its pages on the next layout pass, which runs with the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return detail;
    }

    /** The view of the detail screen's page shown by this fragment class. */
    public static View page(FragmentActivity detail, Class<? extends Fragment> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app's activity that was asked for most recently (Robolectric hands started intents
     * back newest first) and forgets the older requests. As the system would, the screen left
     * behind is stopped, and destroyed if it finished.
     */
    public static ActivityController<Activity> follow(Activity from) {
        Intent next = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next == null && i.getComponent() != null) {
                next = i;
            }
        }
        if (next == null) {
            return null;
        }
        ActivityController<Activity> started = launch(next);
        ActivityController<Activity> left = controllers.get(from);
        if (left != null) {
            left.pause().stop();
            if (from.isFinishing()) {
                left.destroy();
                controllers.remove(from);
            }
        }
        return started;
    }

    /**
     * The courier closes the app: every screen still open is stopped and destroyed, so the app
     * runs its own clean-up (the last destroyed screen resets the push handler and its offers).
     */
    public static void closeApp() {
        for (ActivityController<Activity> c : controllers.values()) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        controllers.clear();
    }

    /** Starts an activity as the system would (create, start, resume, visible), keeping its controller. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch(Intent intent) {
        try {
            Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = Robolectric.buildActivity(c, intent).setup();
            controllers.put(controller.get(), controller);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(Activity activity, Intent data) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, data);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
