/*
 * Drives the settings screen's update check against the test server, first while no newer version
 * is advertised and then after version 35 is published. To publish, the test uploads 4096 zero
 * bytes through the server's storage path and advertises that file. The check helper taps the
 * button and returns the offered dialog. The test dismisses the dialog once, accepts it once,
 * picks the DownloadApkService intent out of the started services, runs that service in place and
 * reads the failure notification. The finally block resets the advertised version to "0" with no
 * URL, so later checks find no update.
 */
package com.syterio.cityexpress.aliyun_oss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.mine.Courier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void checkFindsNothingNewThenDownloadsThePublishedVersion() throws IOException {
        Activity main = Courier.signUp("13500070010");
        Courier.mineTab(main).findViewById(R.id.btn_setting).performClick();
        // The settings screen is the activity the settings button started.
        Activity setting = AppRun.followNext(main);
        setting.findViewById(R.id.btn_checkapk).performClick();
        // With nothing newer advertised, the check ends in a toast and opens no dialog.
        assertTrue(AppRun.waitFor(() -> "当前版本已是最新".equals(ShadowToast.getTextOfLatestToast())));

        // The back office puts version 35 into OSS and offers it.
        String apk = AppRun.server().baseUrl() + "/oss/ytky-apk/ytky_DIST35.apk";
        // The upload goes to the storage path, while the app is given the /oss download URL; the
        // service is later checked to receive exactly that URL.
        Request put = new Request.Builder().url(AppRun.server().baseUrl() + "/ytky-apk/ytky_DIST35.apk")
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), new byte[4096])).build();
        try (Response response = new OkHttpClient().newCall(put).execute()) {
            // Failing here keeps a rejected upload from passing for the verification failure
            // checked below.
            assertTrue(response.isSuccessful());
        }
        // From here until the finally block, the server advertises version 35 with the uploaded
        // file's URL.
        AppRun.server().setAppVersion("35", apk);
        try {
            // 下次再说 on an update that is not forced only closes the dialog.
            AlertDialog dialog = check(setting);
            Courier.press(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            // Checking the activity too shows the negative button closed only the dialog, not the
            // screen.
            assertFalse(setting.isFinishing());

            // 马上更新 downloads it in the background; the file is no package signed like this app.
            Courier.press(check(setting), DialogInterface.BUTTON_POSITIVE);
            assertEquals("后台开始下载安装包", ShadowToast.getTextOfLatestToast());
            Intent download;
            do { // the services started before (location, push) are not this one
                // Services started earlier are popped and skipped; if none is DownloadApkService
                // the queue returns null and the loop condition throws, failing the test.
                download = shadowOf(setting.getApplication()).getNextStartedService();
            } while (!DownloadApkService.class.getName().equals(download.getComponent().getClassName()));
            assertEquals(apk, download.getStringExtra("downloadUrl"));
            assertTrue(download.getStringExtra("savePath").endsWith("ytky_DIST35.apk"));
            // Runs the service synchronously with the very intent the app sent, so its download
            // URL and save path are the real ones.
            Robolectric.buildIntentService(DownloadApkService.class, download).create().handleIntent();
            // Lets work the service posted to the main thread run before its notification is read.
            ShadowLooper.idleMainLooper();
            Notification failed = shadowOf((NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(0);
            assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("安装包校验失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // A package that fails verification must not be left at the save path.
            assertFalse(new File(download.getStringExtra("savePath")).exists());
        } finally {
            // Runs even when an assertion fails, so the advertised update cannot leak into other
            // tests.
            AppRun.server().setAppVersion("0", null);
        }
    }

    /** Settings' 检查更新; the dialog offering the new version. */
    private static AlertDialog check(Activity setting) {
        // Each call taps again and starts a fresh check, so the second use gets a new dialog
        // rather than the dismissed one.
        setting.findViewById(R.id.btn_checkapk).performClick();
        assertTrue(AppRun.waitFor(() -> Courier.dialog() != null && Courier.dialog().isShowing()));
        AlertDialog dialog = Courier.dialog();
        assertEquals("发现新版本：城市快递", shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
