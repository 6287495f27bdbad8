/*
 * Runs the pay-password flows reached from settings: setting a first password, changing it with
 * the current one, and resetting it after verifying the phone. Verification uses an image captcha
 * and an SMS code. Each password screen is driven through step, which types into the same field
 * and presses next, and the screens are chained with AppRun.followNext. Finally, the server must
 * accept only the last password set.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetPayPwdActivityTest {

    @Test
    public void setChangeAndForgetThePayPassword() {
        String phone = "13500070007";
        Activity main = Courier.signUp(phone);
        Courier.mineTab(main).findViewById(R.id.btn_setting).performClick();
        Activity setting = AppRun.followNext(main);
        // With no password yet, the settings entry offers to set one.
        assertTrue(AppRun.waitFor(() -> "设置密码".equals(text(setting, R.id.tv_pay_psw))));

        // Set: five digits and a mismatched repeat are refused.
        Activity first = manage(setting);
        assertEquals("请设置支付密码", text(first, R.id.tv_tips));
        // A five-digit entry keeps the screen open, because exactly six digits are required.
        assertFalse(step(first, "12345").isFinishing());
        assertEquals("请输入6位数的密码", ShadowToast.getTextOfLatestToast());
        // A valid first entry opens the repeat screen, which finishes only when the repeat
        // matches.
        Activity repeat = AppRun.followNext(step(first, "112233"));
        assertFalse(step(repeat, "112234").isFinishing());
        assertEquals("2次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(step(repeat, "112233")::isFinishing));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // Success is also recorded in the default preferences as true, under the user id as the
        // key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setting)
                .getBoolean(String.valueOf(UserSession.getUserId()), false));

        // Change: the current password first (a wrong one is refused by the server).
        Activity check = manage(setting);
        assertEquals("输入支付密码，完成身份验证", text(check, R.id.tv_tips));
        step(check, "000000");
        // The wrong password is judged by the server, so its toast has to be awaited.
        assertTrue(AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        step(check, "112233");
        assertTrue(AppRun.waitFor(check::isFinishing));
        Activity next = AppRun.followNext(check);
        // The new password is typed on the next screen and again on the screen that one opens. The
        // wait is for that repeat screen to finish.
        assertTrue(AppRun.waitFor(step(AppRun.followNext(step(next, "445566")), "445566")::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Forgotten: a code sent to the phone instead of the current password.
        check = manage(setting);
        check.findViewById(R.id.btn_forgot).performClick();
        Activity verify = AppRun.followNext(check);
        assertEquals(phone, text(verify, R.id.tv_mobile_no));
        View captcha = verify.findViewById(R.id.auth_code_view);
        // Once the captcha has loaded, its view's tag holds the captcha key, and the server
        // returns the captcha text for that key.
        assertTrue(AppRun.waitFor(() -> captcha.getTag() != null));
        Courier.type(verify, R.id.et_v_img_code, AppRun.server().captchaText((String) captcha.getTag()));
        // The previous SMS code is kept, so the wait below can tell when a new one has been
        // issued.
        String before = AppRun.server().lastSmsCode(phone);
        verify.findViewById(R.id.btn_get_verify_code).performClick();
        assertTrue(AppRun.waitFor(() -> !AppRun.server().lastSmsCode(phone).equals(before)));
        Courier.type(verify, R.id.et_code, AppRun.server().lastSmsCode(phone));
        verify.findViewById(R.id.btn_next).performClick();
        assertTrue(AppRun.waitFor(verify::isFinishing));
        next = AppRun.followNext(verify);
        assertTrue(AppRun.waitFor(step(AppRun.followNext(step(next, "778899")), "778899")::isFinishing));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        // The server now takes only the newest password.
        step(manage(setting), "445566");
        assertTrue(AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        step(manage(setting), "778899");
        assertTrue(AppRun.waitFor(() -> "密码正确".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Settings' pay-password entry; the screen it opens. */
    private static Activity manage(Activity setting) {
        setting.findViewById(R.id.btn_pay_pwd_manage).performClick();
        // Waits for the entry button to be enabled again before taking the screen it started.
        assertTrue(AppRun.waitFor(() -> setting.findViewById(R.id.btn_pay_pwd_manage).isEnabled()));
        return AppRun.followNext(setting);
    }

    /**
     * Returns the same screen so callers can chain on it: check isFinishing, follow its next
     * screen, or wait on it.
     */
    private static Activity step(Activity screen, String password) {
        Courier.type(screen, R.id.et_pwd, password);
        screen.findViewById(R.id.btn_next).performClick();
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
