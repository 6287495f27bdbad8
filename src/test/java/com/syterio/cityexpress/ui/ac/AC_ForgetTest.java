/*
 * Runs the forgotten-password screen, reached from login, and the change-password screen under 设置
 * in Robolectric. It checks each validation toast in the order the screens raise them, then checks
 * that a password reset with an SMS code, and changed once more, is the one that logs in. The
 * tests share no setup. Each phone number appears in only one test, and the second test's account
 * keeps its state across the login, reset, change and logoff steps.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_ForgetTest {

    @Test
    public void passwordScreensCheckPhoneAccountAndNewPassword() {
        AC_Main main = SenderRun.start();
        Activity login = SenderRun.loginScreen(main);
        login.findViewById(R.id.textViewForget).performClick();
        Activity forget = AppRun.followNext(login);
        // Nine digits only: the captcha send button refuses the number at once with the
        // phone-format toast.
        type(forget, R.id.EditTextAccont, "135001000");
        forget.findViewById(R.id.ButtonCaptchaSend).performClick();
        awaitToast("请输入正确的手机号码");
        // An eleven-digit number with no account: the form is filled in full, so 修改 gets past the
        // field checks and is refused only with 用户不存在.
        type(forget, R.id.EditTextAccont, "13500100029");
        type(forget, R.id.EditTextPassword, "new22222");
        type(forget, R.id.EditTextCaptcha, "123456");
        forget.findViewById(R.id.ButtonChange).performClick();
        awaitToast("用户不存在");

        SenderRun.newAccount("13500100022", "old11111", "李八", "八八");
        AC_Main home = SenderRun.login(SenderRun.start(), "13500100022", "old11111");
        // Row 6 of 我的 opens the settings screen that holds the change-password row and the logoff
        // button.
        SenderRun.mineRow(home, 6);
        Activity setting = AppRun.followNext(home);
        setting.findViewById(R.id.RelativeLayoutChangePassword).performClick();
        Activity change = AppRun.followNext(setting);
        // Only the new password is filled, so submit stops at the empty old-password check; the
        // expected toast text begins with a space and is matched exactly.
        type(change, R.id.EditTextNewPassword, "old11111");
        change.findViewById(R.id.ButtonSubmit).performClick();
        awaitToast(" 旧密码不能为空");
        // Old and new are now both "old11111", so the next rule, old differs from new, is the one
        // that refuses.
        type(change, R.id.EditTextOldPassword, "old11111");
        change.findViewById(R.id.ButtonSubmit).performClick();
        awaitToast("旧密码与新密码不能相同");
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndThenChangedInSettings() {
        String phone = "13500100021";
        SenderRun.newAccount(phone, "old11111", "孙七", "七七");
        AC_Main main = SenderRun.start();
        Activity login = SenderRun.loginScreen(main);
        login.findViewById(R.id.textViewForget).performClick();
        Activity forget = AppRun.followNext(login);

        type(forget, R.id.EditTextAccont, phone);
        // Taps the send button and returns the code sent to this phone; it is typed only after the
        // empty-code check below has fired.
        String code = SenderRun.sms(phone, forget.findViewById(R.id.ButtonCaptchaSend));
        type(forget, R.id.EditTextPassword, "new22222");
        forget.findViewById(R.id.ButtonChange).performClick();
        awaitToast("验证码不能为空");
        type(forget, R.id.EditTextCaptcha, code);
        forget.findViewById(R.id.ButtonChange).performClick();
        // The reset is judged successful only because the forget screen starts another activity;
        // waitFor polls until that happens.
        assertTrue(AppRun.waitFor(() -> AppRun.followNext(forget) != null));

        // The new password logs in; then 设置 -> 修改登录密码 changes it once more.
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "new22222");
        SenderRun.mineRow(home, 6);
        Activity setting = AppRun.followNext(home);
        setting.findViewById(R.id.RelativeLayoutChangePassword).performClick();
        Activity change = AppRun.followNext(setting);
        // After the reset, "old11111" no longer matches, so the change is refused with the
        // wrong-password toast.
        type(change, R.id.EditTextOldPassword, "old11111");
        type(change, R.id.EditTextNewPassword, "third333");
        change.findViewById(R.id.ButtonSubmit).performClick();
        awaitToast("账号或密码不正确");
        type(change, R.id.EditTextOldPassword, "new22222");
        change.findViewById(R.id.ButtonSubmit).performClick();
        awaitToast("更改登录密码成功");
        // A successful change closes the change screen.
        assertTrue(change.isFinishing());

        setting.findViewById(R.id.ButtonLogoff).performClick();
        // Logging in with "third333" and reading the nickname 七七 on 我的 proves that the second
        // change reached the account.
        assertEquals("七七", SenderRun.text(SenderRun.login(SenderRun.start(), phone, "third333"), R.id.TextViewAccount));
    }
}
