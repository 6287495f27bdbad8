package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.AccountSteps;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;

import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /** What the server answers a call made with this session token. */
    private String infoWith(String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/passport/getDeliverInfo").openConnection(Proxy.NO_PROXY);
        c.setRequestProperty("accessToken", token);
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheLoginScreen() throws IOException {
        for (String phone : new String[]{"13500050051", "13500050052"}) {
            AccountSteps.registered(server, phone, "pw" + phone);
            AccountSteps.login(phone, "pw" + phone);
            String token = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString("accessToken", null);
            Activity settings = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
            TextView phoneView = settings.findViewById(R.id.tv_phone);
            AppRun.waitFor(() -> phoneView.length() > 0);
            assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), phoneView.getText().toString());

            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            settings.findViewById(R.id.btn_logout).performClick();
            assertTrue(AppRun.waitFor(settings::isFinishing));
            assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
            Activity login = AppRun.followNext(settings);
            assertEquals(phone, ((TextView) login.findViewById(R.id.et_phone)).getText().toString());
            assertFalse(UserSession.isLoggedIn());
            assertTrue(infoWith(token).contains("\"code\":20003"));
        }
    }
}
