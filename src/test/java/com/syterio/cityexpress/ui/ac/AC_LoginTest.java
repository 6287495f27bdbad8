/*
 * Drives the login screen. The first test checks the order of its refusals: empty account, then
 * empty password, then unknown account. The second test logs in two accounts in turn on one
 * screen. With 记住密码 checked, logging off through 设置 reopens login with both account and password
 * filled in. With it unchecked, the password field comes back empty. UserManager is checked for
 * who is logged in at each stage.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.widget.CheckBox;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AC_LoginTest {

    @Test
    public void loginNeedsBothFieldsAndAKnownAccount() {
        AC_Main main = SenderRun.start();
        Activity login = SenderRun.loginScreen(main);
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("账户不能为空");
        type(login, R.id.editTextNickname, "13500100019");
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("密码不能为空");
        type(login, R.id.editTextPassword, "nobody11");
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("用户不存在");
        // None of the refused attempts leaves a session.
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void loginRemembersThePasswordAndLogOffLetsAnotherUserIn() {
        SenderRun.newAccount("13500100011", "first111", "王五", "五哥");
        SenderRun.newAccount("13500100012", "second22", "赵六", "六弟");
        AC_Main main = SenderRun.start();
        Activity login = SenderRun.loginScreen(main);

        // A wrong password is refused by the server and the screen stays.
        type(login, R.id.editTextNickname, "13500100011");
        type(login, R.id.editTextPassword, "first112");
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("账号或密码不正确");
        // A null next activity means the refused login started no screen.
        assertNull(AppRun.followNext(login));

        type(login, R.id.editTextPassword, "first111");
        ((CheckBox) login.findViewById(R.id.ck_remember_passsword)).setChecked(true);
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("登录成功");
        AC_Main home = (AC_Main) AppRun.followNext(login);
        home.findViewById(R.id.id_tv_mine).performClick();
        assertEquals("五哥", text(home, R.id.TextViewAccount));

        // 设置 -> 退出登录 opens the login screen with the remembered account and password.
        SenderRun.mineRow(home, 6);
        Activity setting = AppRun.followNext(home);
        setting.findViewById(R.id.ButtonLogoff).performClick();
        assertFalse(UserManager.isLogin());
        // Logging off opens the login screen directly from settings.
        login = AppRun.followNext(setting);
        assertEquals("13500100011", text(login, R.id.editTextNickname));
        assertEquals("first111", text(login, R.id.editTextPassword));

        // Another user logs in on the same screen, without remembering the password.
        type(login, R.id.editTextNickname, "13500100012");
        type(login, R.id.editTextPassword, "second22");
        ((CheckBox) login.findViewById(R.id.ck_remember_passsword)).setChecked(false);
        login.findViewById(R.id.buttonLogin).performClick();
        awaitToast("登录成功");
        home = (AC_Main) AppRun.followNext(login);
        home.findViewById(R.id.id_tv_mine).performClick();
        assertEquals("六弟", text(home, R.id.TextViewAccount));
        // UserManager now holds the second account, not the first.
        assertEquals("13500100012", UserManager.getUserInfo().getAccount().getAccount());
        SenderRun.mineRow(home, 6);
        setting = AppRun.followNext(home);
        setting.findViewById(R.id.ButtonLogoff).performClick();
        assertEquals("", text(AppRun.followNext(setting), R.id.editTextPassword));
    }
}
