/*
 * Robolectric tests of the login screen against the test backend: AccountSteps registers accounts
 * on the server and fills in the form, and the assertions read the field errors, the next started
 * activity and the stored UserSession.
 */
package com.syterio.cityexpress.activity;

import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    private static CharSequence error(LoginActivity a, int id) {
        // getError gives null when the field shows no error.
        return ((EditText) a.findViewById(id)).getError();
    }

    @Test
    public void loggingInStoresTheSessionAndOpensTheMainScreen() {
        // Logging in with two phones in turn shows that the second login replaces the mobile
        // stored by the first.
        for (String phone : new String[]{"13500050021", "13500050022"}) {
            AccountSteps.registered(server, phone, "pw" + phone);
            LoginActivity login = AccountSteps.login(phone, "pw" + phone);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertTrue(UserSession.isLoggedIn());
            assertEquals(phone, UserSession.getMobile());
            assertTrue(UserSession.getUserId() > 0);
        }
    }

    @Test
    public void phoneCheckAndServerAnswersShowOnTheFields() {
        AccountSteps.registered(server, "13500050023", "right1");

        // An empty phone and a 10-digit phone both fail the local check, and a password of only
        // spaces counts as empty.
        LoginActivity login = AccountSteps.login("", "right1");
        assertEquals("请输入正确的手机号码", error(login, R.id.et_phone));
        login = AccountSteps.login("1350005002", "right1");
        assertEquals("请输入正确的手机号码", error(login, R.id.et_phone));
        login = AccountSteps.login("13500050023", "  ");
        assertEquals("请输入密码", error(login, R.id.et_pwd));

        // A wrong password and an unknown account are answers from the server, shown on the
        // password field; the loading dialog must be dismissed after the answer.
        login = AccountSteps.login("13500050023", "wrong1");
        assertEquals("密码错误", error(login, R.id.et_pwd));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        // This phone was never registered, so login fails and no session is stored.
        login = AccountSteps.login("13500050029", "right1");
        assertEquals("账号不存在", error(login, R.id.et_pwd));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());

        // 忘记密码 needs the phone first.
        login = AccountSteps.loginScreen();
        // The phone field is cleared first, so the forgot-password tap fails its own phone check.
        AccountSteps.type(login, R.id.et_phone, "");
        login.findViewById(R.id.btn_forgot).performClick();
        assertEquals("请先输入正确的手机号", error(login, R.id.et_phone));
    }
}
