package com.syterio.cityexpress;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syterio.cityexpress.activity.SplashActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.fragment.OrdersFragment;
import com.syterio.cityexpress.model.bean.Order;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.util.PasswordEncryptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test setup for the courier part (T6a): a new courier account (registered, applied, approved by the
 * back office) and orders published by a sender, through the app's own HttpRequest and UserSession
 * for the courier, and plain HTTP for the sender's publish.
 */
public final class CourierSetup {
    public static final String PASSWORD = "abc12345";
    /** The default device location (the AMap stand-in's), where published orders are picked up. */
    static final double LAT = 22.5431, LNG = 114.0579;
    private static final AtomicInteger next = new AtomicInteger();
    private static String senderToken;

    private CourierSetup() {
    }

    /** A new, unused phone number of this helper's range. */
    public static String newPhone() {
        return String.format("1350006%04d", next.incrementAndGet());
    }

    /** Registers the phone as a courier account and logs in (session saved); no application yet. */
    public static String registerAndLogIn(String phone) {
        JsonObject captcha = call(ApiUrls.captchaImageUrl, null).getAsJsonObject("object");
        String key = captcha.get("captchaKey").getAsString();
        ok(call(ApiUrls.sendCaptchaUrl, params("phone", phone, "captchaType", "1",
                "imgCaptcha", AppRun.server().captchaText(key), "imgCaptchaKey", key)));
        String password = PasswordEncryptor.encrypt(PASSWORD);
        ok(call(ApiUrls.regPassportUrl, params("mobile", phone, "password", password,
                "verificationCode", AppRun.server().lastSmsCode(phone), "captchaType", "1", "appId", "2")));
        logIn(phone);
        return phone;
    }

    /** A new logged-in courier whose application the back office approved. */
    public static String newCourier() {
        String phone = registerAndLogIn(newPhone());
        ok(call(ApiUrls.applyDeliverUrl, params("userId", String.valueOf(UserSession.getUserId()),
                "realName", "测试员", "identityCardNo", "440301199001011234", "cityId", "440300", "city", "深圳市",
                "vehicleType", "电动车")));
        if (!AppRun.server().reviewApplication(phone, true)) {
            throw new IllegalStateException("application of " + phone + " not under review");
        }
        return phone;
    }

    /** A waiting order (status 2) published by a sender next to the default device location; its id. */
    public static int publishOrder(String goods, String receiverPhone) {
        if (senderToken == null) {
            String phone = newPhone();
            sender("/sms/getVerificationCode", params("phone", phone));
            senderToken = sender("/Arrive/accountController/registerUser", params("mobile", phone,
                    "password", "e10adc3949ba59abbe56e057f20f883e", "captcha", AppRun.server().lastSmsCode(phone)))
                    .get("access_token").getAsString();
        }
        JsonObject order = new JsonObject();
        order.addProperty("bookerName", "寄件人");
        order.addProperty("bookerContactTel", "13800009999");
        order.addProperty("startPointProvince", "广东省");
        order.addProperty("startPointCity", "深圳市");
        order.addProperty("startPointDetail", "福田区市民中心A区");
        order.addProperty("latitude", LAT);
        order.addProperty("longitude", LNG);
        order.addProperty("receiverName", "收件人");
        order.addProperty("receiverContactTel", receiverPhone);
        order.addProperty("destinationCity", "深圳市");
        order.addProperty("destinationDetail", "南山区科技园1号");
        order.addProperty("goodsName", goods);
        order.addProperty("weight", 2.0);
        order.addProperty("price", 100);
        order.addProperty("homeDeliveryFee", 16.0);
        order.addProperty("distance", 9.5);
        order.addProperty("appointmentType", "IMMEDIATELY");
        order.addProperty("payType", "IT_PAY");
        JsonObject out = sender("/Arrive/orderController/publishOrderWithoutAudio",
                params("accessToken", senderToken, "orderJson", order.toString()));
        return out.getAsJsonObject("order").get("id").getAsInt();
    }

    /** The sender who published the signed order rates the delivery. */
    public static void senderRates(int orderId, int grade, String describe) {
        sender("/Arrive/evaluateController/addEvaluate", params("accessToken", senderToken,
                "orderId", String.valueOf(orderId), "grade", String.valueOf(grade), "describe", describe));
    }

    /** The logged-in courier grabs the order, through the server (state 2 → 3). */
    public static void grab(int orderId) {
        ok(call(ApiUrls.grabOrderUrl, params("orderId", String.valueOf(orderId))));
    }

    /** The logged-in courier picks the order up with one photo key, through the server (3 → 4). */
    public static void pickUp(int orderId) {
        ok(call(ApiUrls.pickUpOrderUrl, params("orderId", String.valueOf(orderId),
                "pickUpImage", "images/pickGoods/" + orderId + "/setup.jpg")));
    }

    /** The logged-in courier signs the order with the code the receiver got, through the server (4 → 5). */
    public static void sign(int orderId, String receiverPhone) {
        ok(call(ApiUrls.signOrderUrl, params("orderId", String.valueOf(orderId),
                "signImage", "images/signGoods/" + orderId + "/setup.jpg",
                "recevierCode", AppRun.server().lastSmsCode(receiverPhone))));
    }

    /** Logs the phone's account in again (a new session saved), as the login screen does. */
    public static void logIn(String phone) {
        JsonObject login = ok(call(ApiUrls.deliverLoginUrl, params("mobile", phone,
                "password", PasswordEncryptor.encrypt(PASSWORD), "appId", "2"))).getAsJsonObject("object");
        UserSession.saveLogin(login.get("userId").getAsInt(), login.get("accessToken").getAsString(),
                login.get("passportId").getAsInt(), phone);
    }

    /** The program's start with a user logged in: the splash, then the screen it opens. */
    public static Activity startApp() {
        Activity splash = AppRun.followNext(AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        AppRun.advance(Duration.ofSeconds(7));
        return AppRun.followNext(splash);
    }

    /** Taps a tab of the main screen's orders page: the tab's list, once loaded. */
    public static RecyclerView ordersTab(Activity main, int tabId, int position) {
        OrdersFragment orders = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof OrdersFragment) orders = (OrdersFragment) f;
        }
        orders.getView().findViewById(tabId).performClick();
        ViewPager pager = orders.getView().findViewById(R.id.viewpager);
        if (pager.getCurrentItem() != position) throw new AssertionError("tab " + position + " not shown");
        final View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() > 1 || page.findViewById(R.id.ll_not_orders).getVisibility() == View.VISIBLE);
        return list;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The shown row (a direct child of the list) whose tag is the order with this id, or null. */
    public static View row(RecyclerView list, int orderId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof Order && ((Order) tag).orderId == orderId) return list.getChildAt(i);
        }
        return null;
    }

    /** The phone's storage mounted and its media scanner, which files the camera's output (targetSdk < 30). */
    public static void phoneWithCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(CourierOnDuty.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * The camera app answering the screen's last capture request: it writes a small picture to the
     * requested output file and returns RESULT_OK. False when no capture was asked for.
     */
    public static boolean takePhoto(Activity screen) throws IOException {
        Intent capture = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) capture = r.intent;
        }
        if (capture == null) return false;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return true;
    }

    public static Map<String, String> params(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A courier-part call through the app's HttpRequest (session headers included); the reply. */
    public static JsonObject call(String url, Map<String, String> params) {
        final CompletableFuture<String> reply = new CompletableFuture<>();
        HttpRequest.getWithParams(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply.complete(response.body().string());
            }
        });
        try {
            return JsonParser.parseString(reply.get(10, TimeUnit.SECONDS)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static JsonObject ok(JsonObject reply) {
        if (!reply.get("success").getAsBoolean()) throw new IllegalStateException(reply.toString());
        return reply;
    }

    private static JsonObject sender(String path, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        Request request = new Request.Builder().url(AppRun.server().baseUrl() + path).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.has("state") && reply.get("state").getAsInt() != 0 || reply.has("success") && !reply.get("success").getAsBoolean()) {
                throw new IllegalStateException(path + ": " + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
