package com.syterio.cityexpress;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syterio.cityexpress.activity.AccountSteps;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.activity.mine.SettingActivity;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.util.PasswordEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** The same courier logs in on another phone (what its app sends); returns the answer. */
    private String loginOnAnotherPhone(String phone, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/loginReg/deliverLogin").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + phone + "&password=" + PasswordEncryptor.encrypt(password) + "&appId=2")
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void loginElsewhereBringsTheReloginDialogOnTheNextCall() throws IOException {
        AccountSteps.registered(server, "13500050031", "pw31");
        AccountSteps.login("13500050031", "pw31");
        assertTrue(UserSession.isLoggedIn());
        assertTrue(loginOnAnotherPhone("13500050031", "pw31").contains("\"code\":1"));

        // Back on this phone, the settings screen asks for the courier's info.
        SettingActivity settings = (SettingActivity) AppRun.launch(
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重新登录", shadowOf(dialog).getTitle().toString());
        assertEquals("您的登录状态异常，是否重新登录？", shadowOf(dialog).getMessage().toString());
        assertFalse(UserSession.isLoggedIn());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> !dialog.isShowing()));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
