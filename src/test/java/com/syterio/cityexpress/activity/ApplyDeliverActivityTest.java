package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.imageio.ImageIO;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyDeliverActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
        // A phone with its storage mounted, where the camera saves photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(CourierOnDuty.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The apply screen a new courier reaches right after registering. */
    private Activity applyScreen(String phone) {
        AddUsActivity addUs = AccountSteps.register(server, phone, "pw" + phone);
        AppRun.waitFor(addUs::isFinishing);
        // The activity the register screen started on finishing, which is the apply screen.
        return AppRun.followNext(addUs);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands the result a picker finished with back to the screen that opened it. */
    private static void pick(Activity from, Activity picker) {
        // The picker must already have finished; its result code and data are delivered to the
        // opener, with the picker's own intent telling which request they answer.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void clickFirstWhenLoaded(Activity list) {
        ListView view = list.findViewById(R.id.country_lvcountry);
        // The list fills asynchronously; the first entry is clicked only once at least one exists.
        AppRun.waitFor(() -> view.getAdapter().getCount() > 0);
        view.performItemClick(view.getChildAt(0), 0, 0);
    }

    /** 拍照 on a photo box; the camera saves a small JPEG where the app asked. */
    private static void takePhoto(Activity apply, int viewId) throws IOException {
        apply.findViewById(viewId).performClick();
        // Item 0 of the chooser dialog is the camera option, which starts the capture intent
        // checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(apply).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app names the output file in EXTRA_OUTPUT; the picture must exist there before
        // RESULT_OK is delivered.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(apply).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private int ossStatus(String objectName) throws IOException {
        URL url = new URL(server.baseUrl() + "/oss/" + OssClient.usersImageBucket + "/" + objectName);
        return ((HttpURLConnection) url.openConnection(Proxy.NO_PROXY)).getResponseCode();
    }

    /** A new courier fills in the whole application and submits it; returns the city shown. */
    private String applyFully(String phone) throws IOException {
        Activity apply = applyScreen(phone);
        assertEquals("请填写以下资料，提交后等待审核", text(apply, R.id.tv_apply_tips));
        // For phone 13500050014 this types name 张14 and ID number 44030419900101 plus 0014, an
        // 18-character number.
        AccountSteps.type(apply, R.id.et_real_name, "张" + phone.substring(9));
        AccountSteps.type(apply, R.id.et_id_card, "44030419900101" + phone.substring(7));

        Activity city = AccountSteps.open(apply, R.id.tv_city);
        // Picking a city opens a district list; the innermost picker's result goes back first, to
        // the city list, and only then the city list's result to the apply screen.
        clickFirstWhenLoaded(city);
        Activity district = AppRun.followNext(city);
        clickFirstWhenLoaded(district);
        pick(city, district);
        pick(apply, city);
        String cityText = text(apply, R.id.tv_city);
        // Only the city prefix is fixed; the full text is returned so the reopened screen can be
        // compared against it.
        assertTrue(cityText, cityText.startsWith("深圳市 "));

        Activity vehicle = AccountSteps.open(apply, R.id.tv_vehicle);
        ((ViewGroup) vehicle.findViewById(R.id.rl_vehicle_1)).getChildAt(2).performClick();
        vehicle.findViewById(R.id.btn_ensure).performClick();
        pick(apply, vehicle);
        assertEquals("电动车", text(apply, R.id.tv_vehicle));

        takePhoto(apply, R.id.iv_card_keep);
        takePhoto(apply, R.id.iv_card_front);
        takePhoto(apply, R.id.iv_card_back);
        apply.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.waitFor(apply::isFinishing));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        return cityText;
    }

    /** The apply screen opened again (as the Mine page does with the server's applyStatus), filled in. */
    private static Activity reopen(int applyStatus, String name) {
        // The name field is filled from the server's saved application, so the wait ends once that
        // load has come back.
        Activity again = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ApplyDeliverActivity.class)
                .putExtra("applyStatus", applyStatus));
        AppRun.waitFor(() -> text(again, R.id.et_real_name).length() > 0);
        assertEquals(name, text(again, R.id.et_real_name));
        return again;
    }

    @Test
    public void newCourierAppliesWithCityVehicleAndIdPhotos() throws IOException {
        for (String phone : new String[]{"13500050011", "13500050012"}) {
            String cityText = applyFully(phone);
            int userId = UserSession.getUserId();
            // The back ID photo is stored under the logged-in courier's user id.
            assertEquals(200, ossStatus("images/identitycardback/" + userId + "-identityCardBack.jpg"));

            Activity review = reopen(2, "张" + phone.substring(9));
            assertEquals("您的申请正在审核中", text(review, R.id.tv_apply_tips));
            assertEquals(cityText, text(review, R.id.tv_city));
            assertEquals("电动车", text(review, R.id.tv_vehicle));
            assertEquals(View.GONE, review.findViewById(R.id.btn_submit).getVisibility());
        }
    }

    @Test
    public void rejectedApplicationIsSentAgainWithItsSavedPhotos() throws IOException {
        applyFully("13500050014");
        // True because the application was under review; false would mean no pending application
        // existed.
        assertTrue(server.reviewApplication("13500050014", false));
        Activity rejected = reopen(4, "张14");
        assertEquals("您的申请未通过审核，请修改后重新提交", text(rejected, R.id.tv_apply_tips));
        // No photos are taken again; the submit goes through with the photos saved earlier.
        rejected.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppRun.waitFor(rejected::isFinishing));
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(server.reviewApplication("13500050014", true)); // under review again
    }

    @Test
    public void submitNamesWhatIsMissing() {
        Activity apply = applyScreen("13500050013");
        View submit = apply.findViewById(R.id.btn_submit);
        // Each click stops at the first missing item, in the order name, ID number, city; the city
        // is reported by toast rather than a field error.
        submit.performClick();
        assertEquals("请输入真实姓名", ((EditText) apply.findViewById(R.id.et_real_name)).getError());
        AccountSteps.type(apply, R.id.et_real_name, "李四");
        submit.performClick();
        assertEquals("请输入身份证号码", ((EditText) apply.findViewById(R.id.et_id_card)).getError());
        AccountSteps.type(apply, R.id.et_id_card, "440304199001010013");
        submit.performClick();
        assertEquals("请选择城市区域", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
        assertTrue(submit.isEnabled());
    }
}
