/*
 * Tests the settings screen through SenderRun helpers: the three toggles for push, voice and
 * vibrate are kept per user across logout and login, a pay password is set twice over, with the
 * SMS code and through the withdrawal-password screen, and clearing the cache can be cancelled or
 * confirmed. A second test checks that the version row reports no update, then shows an update
 * dialog once the server has a release, and that DownloadService fetches the file and asks the
 * system to install it. settings opens the screen from row 6 of the 我的 page, and switches turns
 * the toggles into one comparable string.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_SettingTest {

    private static Activity settings(AC_Main home) {
        // Row 6 of the 我的 page opens the settings screen.
        SenderRun.mineRow(home, 6);
        return AppRun.followNext(home);
    }

    /** Push, voice and vibrate, as the switches show them. */
    private static String switches(Activity setting) {
        // The three states are joined into one string, such as "truefalsefalse" for push on with
        // voice and vibrate off.
        return "" + ((ToggleButton) setting.findViewById(R.id.id_tb_push)).isChecked()
                + ((ToggleButton) setting.findViewById(R.id.id_tb_voice)).isChecked()
                + ((ToggleButton) setting.findViewById(R.id.id_tb_rock)).isChecked();
    }

    @Test
    public void eachUserKeepsOwnSwitchesAndSetsAPayPassword() throws Exception {
        String phone = "13500100111";
        SenderRun.newAccount(phone, "pw111111", "尤一", "一一");
        SenderRun.newAccount("13500100112", "pw111111", "许二", "二二");
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        Activity setting = settings(home);
        assertEquals("v3.4", SenderRun.text(setting, R.id.TextViewVersion));
        // A user who has never changed them finds all three switches on.
        assertEquals("truetruetrue", switches(setting));
        setting.findViewById(R.id.id_tb_voice).performClick();
        setting.findViewById(R.id.id_tb_rock).performClick();
        assertEquals("truefalsefalse", switches(setting));

        // 设置支付密码: typed twice (a mismatch is refused), then confirmed with the SMS code.
        setting.findViewById(R.id.RelativeLayoutPassword).performClick();
        SenderRun.password("135790");
        SenderRun.password("135791");
        // A mismatch is refused, so the password row is opened again and both entries repeated.
        awaitToast("两次密码不一样");
        setting.findViewById(R.id.RelativeLayoutPassword).performClick();
        SenderRun.password("135790");
        SenderRun.password("135790");
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) captcha.findViewById(R.id.editTextCaptcha)).setText(SenderRun.sms(phone, captcha.findViewById(R.id.ButtonCaptchaSend)));
        // The negative button is the one that confirms in the captcha dialog.
        captcha.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitToast("修改成功");
        // 提现密码 sets it as well, after the code sent to the user's phone, and says how it went.
        Activity withdrawal = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AC_Withdrawal_Password.class));
        SenderRun.type(withdrawal, R.id.EditTextPhoneNumber, phone);
        SenderRun.type(withdrawal, R.id.EditTextCode, SenderRun.sms(phone, withdrawal.findViewById(R.id.ButtonCaptchaCode)));
        withdrawal.findViewById(R.id.ButtonNext).performClick();
        SenderRun.password("135790");
        SenderRun.password("135790");
        awaitToast("设置成功");

        // 清除缓存: cancelled first, then done.
        Application app = RuntimeEnvironment.getApplication();
        // One file goes in the app cache and one under external storage, so that clearing is
        // checked in both places.
        File cached = new File(app.getCacheDir(), "page.tmp");
        File saved = new File(Environment.getExternalStorageDirectory(), "cityExpree/card.jpg");
        saved.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        Files.write(saved.toPath(), new byte[]{2});
        setting.findViewById(R.id.RelativeLayoutClearCache).performClick();
        // buttonLeft cancels, so both files must still exist; buttonRight below confirms and
        // removes both.
        click(ShadowDialog.getLatestDialog(), R.id.buttonLeft);
        assertTrue(cached.exists() && saved.exists());
        setting.findViewById(R.id.RelativeLayoutClearCache).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.buttonRight);
        assertFalse(cached.exists() || saved.exists());

        // Another user has the switches as they come; the first finds hers as she left them.
        setting.findViewById(R.id.ButtonLogoff).performClick();
        home = SenderRun.login(SenderRun.start(), "13500100112", "pw111111");
        assertEquals("truetruetrue", switches(settings(home)));
        // The second user has no pay password, while the first user's comes back masked as six
        // asterisks.
        assertNull(UserManager.getUserInfo().getAccount().getPayPassword());
        SenderRun.logout(home);
        home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        assertEquals("truefalsefalse", switches(settings(home)));
        assertEquals("******", UserManager.getUserInfo().getAccount().getPayPassword());
    }

    @Test
    public void versionCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        AC_Main main = SenderRun.start();
        Activity setting = settings(main);
        setting.findViewById(R.id.RelativeLayoutVersion).performClick();
        // With no release on the test server the check only reports that the app is up to date.
        awaitToast("亲,您当前是最新的版本,不需要更新版本");

        byte[] apk = "new version 3.5".getBytes(StandardCharsets.UTF_8);
        // After a release is published on the test server, the same click opens an update dialog
        // with its notes.
        AppRun.server().releaseConsumerApp(35, 0, "修复已知问题", apk);
        setting.findViewById(R.id.RelativeLayoutVersion).performClick();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        // The dialog's texts are read in order: title, release notes, and two buttons.
        assertEquals("版本更新\n修复已知问题\n取消\n更新\n", AppRun.texts(update.getWindow().getDecorView()));
        // buttonRight closes the dialog; the download service is then started by the test itself.
        click(update, R.id.buttonRight);
        assertFalse(update.isShowing());

        // The download service fetches the apk and asks the system to install it.
        Application app = RuntimeEnvironment.getApplication();
        SenderRun.startService(DownloadService.class);
        Intent[] install = new Intent[1];
        // The install request reaches the application as a started activity, so the test polls
        // until one appears.
        assertTrue(AppRun.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must hold exactly the bytes the server published.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
