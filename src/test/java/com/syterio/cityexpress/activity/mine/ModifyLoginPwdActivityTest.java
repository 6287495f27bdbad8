/*
 * Robolectric tests of the two ways to change a password against the test backend. In settings, a
 * logged-in courier must type the old password. Through 忘记密码 on the login screen, the courier
 * passes an image captcha and an SMS code, and the old-password row is hidden. Each change is
 * checked by logging in again with logsIn, and the codes the screens ask for come from the
 * server's lastSmsCode.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.AccountSteps;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyLoginPwdActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call reads a newer start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean logsIn(String phone, String password) {
        LoginActivity login = AccountSteps.login(phone, password);
        // A wrong password leaves the login screen open, so a login counts only if the screen
        // finishes and has started MainActivity.
        return login.isFinishing() && MainActivity.class.getName().equals(next(login));
    }

    /** 修改登录密码 from the settings screen of a logged-in courier. */
    private static Activity changeScreen() {
        // Settings is started directly and relies on the session stored by the earlier
        // AccountSteps.login call.
        SettingActivity settings = (SettingActivity) AppRun.launch(
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        return AccountSteps.open(settings, R.id.btn_modify_login_pwd);
    }

    /** 忘记密码 on the login screen, with the phone typed; returns the phone check screen. */
    private Activity forgotScreen(String phone) {
        LoginActivity login = AccountSteps.loginScreen();
        AccountSteps.type(login, R.id.et_phone, phone);
        Activity verify = AccountSteps.open(login, R.id.btn_forgot);
        // The check screen shows the phone that was typed on the login screen.
        assertEquals(phone, text(verify, R.id.tv_mobile_no));
        AccountSteps.typeCaptcha(verify, server);
        // The code before the tap is remembered so that the wait can tell a newly sent code from
        // an earlier one for this phone.
        String before = server.lastSmsCode(phone);
        verify.findViewById(R.id.btn_get_verify_code).performClick();
        AppRun.waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        assertTrue(AppRun.waitFor(() -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast())));
        return verify;
    }

    @Test
    public void changingThePasswordInSettingsLogsOutAndTheNewOneLogsIn() {
        for (String phone : new String[]{"13500050041", "13500050042"}) {
            AccountSteps.registered(server, phone, "old" + phone);
            AccountSteps.login(phone, "old" + phone);
            Activity change = changeScreen();
            // With a logged-in user the old-password row is visible and must be filled in.
            assertEquals(View.VISIBLE, change.findViewById(R.id.ll_old_psw).getVisibility());
            AccountSteps.type(change, R.id.et_old_psw, "old" + phone);
            AccountSteps.type(change, R.id.et_psw, "new" + phone);
            AccountSteps.type(change, R.id.et_re_psw, "new" + phone);
            change.findViewById(R.id.btn_sure).performClick();
            assertTrue(AppRun.waitFor(change::isFinishing));
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            // After the change the screen opens LoginActivity, so the courier has to log in again.
            assertEquals(LoginActivity.class.getName(), next(change));

            // The server now refuses the old password and accepts the new one.
            assertFalse(logsIn(phone, "old" + phone));
            assertTrue(logsIn(phone, "new" + phone));
        }
    }

    @Test
    public void forgottenPasswordIsResetAfterTheSmsCheck() {
        for (String phone : new String[]{"13500050043", "13500050044"}) {
            AccountSteps.registered(server, phone, "lost" + phone);
            Activity verify = forgotScreen(phone);
            // Types the newest code the server sent to this phone.
            AccountSteps.type(verify, R.id.et_code, server.lastSmsCode(phone));
            verify.findViewById(R.id.btn_next).performClick();
            assertTrue(AppRun.waitFor(verify::isFinishing));
            Activity reset = AppRun.followNext(verify);
            // The reset screen, reached through the SMS check, hides the old-password row, and no
            // old password is typed.
            assertEquals(View.GONE, reset.findViewById(R.id.ll_old_psw).getVisibility());
            AccountSteps.type(reset, R.id.et_psw, "found" + phone);
            AccountSteps.type(reset, R.id.et_re_psw, "found" + phone);
            reset.findViewById(R.id.btn_sure).performClick();
            assertTrue(AppRun.waitFor(reset::isFinishing));
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

            assertTrue(logsIn(phone, "found" + phone));
        }
    }

    @Test
    public void mistakesKeepTheScreenOpenWithTheirMessage() {
        AccountSteps.registered(server, "13500050045", "pw45");
        AccountSteps.login("13500050045", "pw45");
        Activity change = changeScreen();
        View sure = change.findViewById(R.id.btn_sure);
        // With nothing typed, the empty new password is reported on et_psw.
        sure.performClick();
        assertEquals("密码不能为空", ((EditText) change.findViewById(R.id.et_psw)).getError());
        AccountSteps.type(change, R.id.et_psw, "new45");
        AccountSteps.type(change, R.id.et_re_psw, "new46");
        // Different entries, new45 and new46, are reported on the repeat field.
        sure.performClick();
        assertEquals("2次输入密码不同", ((EditText) change.findViewById(R.id.et_re_psw)).getError());
        AccountSteps.type(change, R.id.et_re_psw, "new45");
        AccountSteps.type(change, R.id.et_old_psw, "pw46");
        // The new passwords now match but the old one is wrong, so the server refuses the change
        // with a toast and the screen stays open.
        sure.performClick();
        assertTrue(AppRun.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(change.isFinishing());

        // A wrong SMS code does not open the new-password screen.
        Activity verify = forgotScreen("13500050045");
        String code = server.lastSmsCode("13500050045");
        // Builds a wrong code of the same length by dropping the first digit and appending it plus
        // one, mod 10, so "4821" becomes "8215". The result can never equal the original, since
        // that would need every digit to equal the one before it and the last to be the first plus
        // one.
        AccountSteps.type(verify, R.id.et_code, code.substring(1) + (char) ('0' + (code.charAt(0) - '0' + 1) % 10));
        View nextButton = verify.findViewById(R.id.btn_next);
        nextButton.performClick();
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(verify.isFinishing());
        // The refused attempts leave the original password in force.
        assertTrue(logsIn("13500050045", "pw45"));
    }
}
