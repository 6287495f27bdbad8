package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.fragment.MineFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the "mine" tests: a new courier signs up through the app's own screens (register
 * with the image and SMS codes, automatic login, the courier application with its three photos),
 * the back office approves the application, and the main screen opens.
 */
public final class Courier {
    public static final String PASSWORD = "abc123";

    private Courier() {
    }

    /** Registers, logs in and applies as a courier with this phone, approved; returns the main screen. */
    public static Activity signUp(String phone) {
        return signUp(phone, true);
    }

    /** As signUp(phone), the application approved, rejected or (null) still under review. */
    public static Activity signUp(String phone, Boolean approve) {
        AppRun.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity login = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btn_add_us).performClick();
        Activity addUs = AppRun.followNext(login);
        View captcha = addUs.findViewById(R.id.auth_code_view);
        assertTrue(AppRun.waitFor(() -> captcha.getTag() != null));
        type(addUs, R.id.et_phone, phone);
        type(addUs, R.id.et_v_img_code, AppRun.server().captchaText((String) captcha.getTag()));
        addUs.findViewById(R.id.btn_get_code).performClick();
        assertTrue(AppRun.waitFor(() -> AppRun.server().lastSmsCode(phone) != null));
        type(addUs, R.id.et_yzm, AppRun.server().lastSmsCode(phone));
        type(addUs, R.id.et_pwd, PASSWORD);
        type(addUs, R.id.et_pwd_ensure, PASSWORD);
        addUs.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(addUs::isFinishing));

        Activity apply = AppRun.followNext(addUs);
        type(apply, R.id.et_real_name, "张" + phone.substring(7));
        type(apply, R.id.et_id_card, "440304199001011234");
        apply.findViewById(R.id.tv_city).performClick();
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("city_name", "深圳市").putExtra("city_code", 440300)
                .putExtra("district_name", "福田区").putExtra("district_code", 440304));
        apply.findViewById(R.id.tv_vehicle).performClick();
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("VEHICLE", "电动车"));
        for (int id : new int[]{R.id.iv_card_keep, R.id.iv_card_front, R.id.iv_card_back}) {
            apply.findViewById(id).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
            takePhoto(apply);
        }
        apply.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.waitFor(apply::isFinishing));
        if (approve != null) assertTrue(AppRun.server().reviewApplication(phone, approve));
        Activity main = AppRun.followNext(apply);
        assertNotNull(main);
        return main;
    }

    /**
     * Someone books an order paid on delivery (IT_PAY) with this commission, and the logged-in
     * courier grabs, picks up and signs it: the commission goes to the courier's reward balance.
     * Done through the backend's API, as the sender's app and the order screens would.
     */
    public static void deliver(double commission, String receiverPhone) {
        String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("accessToken", null);
        String order = "{\"bookerName\":\"李四\",\"bookerContactTel\":\"13500079000\",\"startPointCity\":\"深圳市\","
                + "\"receiverName\":\"王五\",\"receiverContactTel\":\"" + receiverPhone + "\",\"payType\":\"IT_PAY\","
                + "\"homeDeliveryFee\":" + commission + "}";
        JsonObject published = post("/Arrive/orderController/publishOrderWithoutAudio", null,
                "accessToken", token, "orderJson", order);
        String id = published.getAsJsonObject("response_data_key").get("id").getAsString();
        post("/api/orderQuick/deliverGrabOrder", token, "orderId", id);
        post("/api/orderQuick/deliverPickUpOrder", token, "orderId", id, "pickUpImage", "images/pickGoods/" + id + ".jpg");
        JsonObject signed = post("/api/orderQuick/deliverSignOrder", token, "orderId", id,
                "signImage", "images/signGoods/" + id + ".jpg", "recevierCode", AppRun.server().lastSmsCode(receiverPhone));
        assertTrue(signed.toString(), signed.get("success").getAsBoolean());
    }

    static JsonObject post(String path, String token, String... params) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request.Builder request = new Request.Builder().url(AppRun.server().baseUrl() + path).post(form.build());
        if (token != null) request.header("accessToken", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Taps the mine tab of the main screen; returns the tab's view. */
    public static View mineTab(Activity main) {
        main.findViewById(R.id.ll_mine).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return f.getView();
        }
        throw new AssertionError("no mine tab");
    }

    /** The camera app: writes a photo where the request asked and answers RESULT_OK. */
    public static void takePhoto(Activity from) {
        Intent camera = shadowOf(from).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(MediaScanner.file(output));
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The system: hands a finished screen's result to the screen that started it for one. */
    public static void answer(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    public static void writeJpeg(File file) {
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses a button of an alert dialog; the dialog hands the press on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The newest alert dialog (android.app). */
    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The device's media provider, as far as camera and gallery requests need it: the system scans
     * the file:// output of an app targeting API 23 into a content:// URI of that file, which the
     * camera then writes; a gallery's content:// answer is queried for its file path (DATA).
     */
    public static final class MediaScanner extends ContentProvider {
        private static final List<File> files = new ArrayList<>();

        static synchronized File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /** A picture in the gallery: its content:// URI. */
        public static synchronized Uri add(File file) {
            files.add(file);
            return MediaStore.Files.getContentUri("external", files.size() - 1);
        }

        /** A content:// URI the media store has no file for. */
        public static Uri unknown() {
            return MediaStore.Files.getContentUri("external", 999999);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            synchronized (MediaScanner.class) {
                int id = (int) ContentUris.parseId(uri);
                if (id >= 0 && id < files.size()) cursor.addRow(new Object[]{files.get(id).getAbsolutePath()});
            }
            return cursor;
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
}
