package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddUsActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    @Test
    public void registeringLogsInAndOpensTheCourierApplication() {
        // Each phone differs because a registered phone is refused a second time, as the other
        // test shows.
        for (String phone : new String[]{"13500050001", "13500050002"}) {
            AddUsActivity addUs = AccountSteps.register(server, phone, "pass" + phone);
            AppRun.waitFor(addUs::isFinishing);
            assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(addUs).getNextStartedActivity();
            assertEquals(ApplyDeliverActivity.class.getName(), next.getComponent().getClassName());
            // 0 is the fallback when the extra is absent, so this fails if the apply screen is
            // opened without applyStatus 1.
            assertEquals(1, next.getIntExtra("applyStatus", 0));
            assertTrue(UserSession.isLoggedIn());
            assertEquals(phone, UserSession.getMobile());
        }
    }

    /**
     * The field's error text, null when the screen has set none.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void checksOfPhoneCaptchaCodeAndPasswords() {
        LoginActivity login = AccountSteps.loginScreen();
        AddUsActivity addUs = (AddUsActivity) AccountSteps.open(login, R.id.btn_add_us);
        View getCode = addUs.findViewById(R.id.btn_get_code);
        View sure = addUs.findViewById(R.id.btn_sure);

        getCode.performClick();
        assertEquals("手机号无效", error(addUs, R.id.et_phone));
        AccountSteps.type(addUs, R.id.et_phone, "13500050003");
        AppRun.waitFor(() -> addUs.findViewById(R.id.auth_code_view).getTag() != null);
        AccountSteps.type(addUs, R.id.et_v_img_code, "abcd");
        getCode.performClick();
        AppRun.waitFor(() -> error(addUs, R.id.et_v_img_code) != null);
        assertEquals("图片验证码错误", error(addUs, R.id.et_v_img_code));
        assertNull(server.lastSmsCode("13500050003"));

        AccountSteps.typeCaptcha(addUs, server);
        getCode.performClick();
        AppRun.waitFor(() -> server.lastSmsCode("13500050003") != null);
        String code = server.lastSmsCode("13500050003");
        // One digit short: rejected by the screen itself, so the error is set right after the
        // click without waiting.
        AccountSteps.type(addUs, R.id.et_yzm, code.substring(1));
        sure.performClick();
        assertEquals("验证码无效", error(addUs, R.id.et_yzm));
        // Same length with the first digit raised by one modulo 10, so it passes the screen's own
        // check and only the server refuses it: code 4821 gives 5821, and 9821 gives 0821.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        AccountSteps.type(addUs, R.id.et_yzm, wrong);
        AccountSteps.type(addUs, R.id.et_pwd, "secret");
        AccountSteps.type(addUs, R.id.et_pwd_ensure, "secreT");
        sure.performClick();
        // Compared exactly, trailing spaces included, as the screen sets the message.
        assertEquals("2次密码不一致     ", error(addUs, R.id.et_pwd_ensure));
        AccountSteps.type(addUs, R.id.et_pwd_ensure, "secret");
        sure.performClick();
        AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", error(addUs, R.id.et_yzm));
        // After the server's refusal the button is usable again and the screen stays open for
        // another try.
        assertTrue(sure.isEnabled());
        assertFalse(addUs.isFinishing());

        // The right code registers; a second registration of the same phone is refused.
        AccountSteps.type(addUs, R.id.et_yzm, code);
        AccountSteps.type(addUs, R.id.et_invitation_code, "10000001");
        sure.performClick();
        // Eight digits here; this check runs before any request, so the button stays enabled.
        assertEquals("邀请码不超过7位", error(addUs, R.id.et_invitation_code));
        assertTrue(sure.isEnabled());
        AccountSteps.type(addUs, R.id.et_invitation_code, "");
        sure.performClick();
        assertTrue(AppRun.waitFor(addUs::isFinishing));
        AddUsActivity again = AccountSteps.register(server, "13500050003", "other");
        AppRun.waitFor(() -> error(again, R.id.et_phone) != null);
        assertEquals("该手机号已注册", error(again, R.id.et_phone));
    }
}
