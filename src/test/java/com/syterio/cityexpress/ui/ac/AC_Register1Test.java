package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_Register1Test {

    /** Opens AC_Register1 from the 我的 page's login prompt, as a new user does. */
    private static Activity registerScreen(AC_Main main) {
        Activity login = SenderRun.loginScreen(main);
        login.findViewById(R.id.buttonRegister).performClick();
        return AppRun.followNext(login);
    }

    /** Fills AC_Register1 with the code the phone got (or a wrong one) and goes on to AC_Register2. */
    private static Activity step1(Activity register1, String phone, String name, boolean wrongCode) {
        type(register1, R.id.editTextNickname, phone);
        // While the send button counts down, the code sent last is still the one to type.
        String code = register1.findViewById(R.id.ButtonCaptchaSend).isEnabled()
                ? SenderRun.sms(phone, register1.findViewById(R.id.ButtonCaptchaSend)) : AppRun.server().lastSmsCode(phone);
        type(register1, R.id.editTextCaptcha, wrongCode ? (code.charAt(0) == '1' ? "2" : "1") + code.substring(1) : code);
        type(register1, R.id.editTextTrueName, name);
        type(register1, R.id.editTextIdCode, "440301199001011234");
        register1.findViewById(R.id.ButtonNext).performClick();
        return AppRun.followNext(register1);
    }

    private static void step2(Activity register2, String nickName) {
        type(register2, R.id.editTextNickname, nickName);
        type(register2, R.id.editTextPassword, "pw123456");
        register2.findViewById(R.id.buttonFinish).performClick();
    }

    @Test
    public void registrationChecksWhatTheUserTypes() {
        SenderRun.newAccount("13500100005", "pw111111", "周五", "五五");
        Activity register1 = registerScreen(SenderRun.start());
        type(register1, R.id.editTextNickname, "1350010000");
        register1.findViewById(R.id.ButtonCaptchaSend).performClick();
        awaitToast("请输入正确手机号码");
        type(register1, R.id.editTextNickname, "13500100003");
        register1.findViewById(R.id.ButtonNext).performClick();
        awaitToast("验证码不能为空");
        type(register1, R.id.editTextCaptcha, "123456");
        type(register1, R.id.editTextIdCode, "440301199001011235");
        register1.findViewById(R.id.ButtonNext).performClick();
        awaitToast("请输入正确的身份证号码");
        type(register1, R.id.editTextIdCode, "440301199001011234");
        register1.findViewById(R.id.ButtonNext).performClick();
        awaitToast("真实姓名不能为空");

        // The agreement must stay ticked; an invitation code nobody has is refused by the server.
        type(register1, R.id.yaoqingma, "999999");
        Activity register2 = step1(register1, "13500100003", "吴六", false);
        register2.findViewById(R.id.ck_agree).performClick();
        step2(register2, "六六");
        awaitToast("请同意并接收注册协议！");
        register2.findViewById(R.id.ck_agree).performClick();
        step2(register2, "六六");
        awaitToast("邀请码或者帐号不正确");
        // A phone that has an account already.
        register2.finish();
        type(register1, R.id.yaoqingma, "");
        step2(step1(register1, "13500100005", "周五", false), "五五");
        awaitToast("用户已存在");
    }

    @Test
    public void newUsersRegisterWithTheSmsCodeAndLandLoggedIn() {
        // The first user types a wrong code: the server refuses it, the user goes back and fixes it.
        AC_Main main = SenderRun.start();
        Activity register1 = registerScreen(main);
        Activity register2 = step1(register1, "13500100001", "张三", true);
        assertTrue(SenderRun.page(register2.findViewById(R.id.licenseWebView)).contains("用户注册协议"));
        step2(register2, "小张");
        awaitToast("验证码不正确");
        register2.finish();
        register2 = step1(register1, "13500100001", "张三", false);
        step2(register2, "小张");
        awaitToast("注册成功");
        AC_Main home = (AC_Main) AppRun.followNext(register2);
        home.findViewById(R.id.id_tv_mine).performClick();
        assertEquals("小张", text(home, R.id.TextViewAccount));
        assertEquals("普通用户", text(home, R.id.TextViewRole));
        assertEquals("13500100001", UserManager.getUserInfo().getAccount().getAccount());

        // A second new user on the same phone app.
        main = SenderRun.start();
        register2 = step1(registerScreen(main), "13500100002", "李四", false);
        step2(register2, "阿四");
        awaitToast("注册成功");
        home = (AC_Main) AppRun.followNext(register2);
        home.findViewById(R.id.id_tv_mine).performClick();
        assertEquals("阿四", text(home, R.id.TextViewAccount));
        assertEquals("李四", UserManager.getUserInfo().getAccount().getTrueName());
    }
}
