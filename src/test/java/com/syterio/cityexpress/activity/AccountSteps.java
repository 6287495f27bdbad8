package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.robolectric.RuntimeEnvironment;

import standin.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What a new courier types and taps on the account screens, shared by the account tests. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** The login screen as the splash opens it (screens asked for earlier are left behind). */
    public static LoginActivity loginScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return (LoginActivity) AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Taps a button that opens another of the app's screens, and shows that screen. */
    public static Activity open(Activity from, int buttonId) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        from.findViewById(buttonId).performClick();
        return AppRun.followNext(from);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Reads the image captcha the screen shows (by its key) and types it in. */
    public static void typeCaptcha(Activity a, BackendServer server) {
        AppRun.waitFor(() -> a.findViewById(R.id.auth_code_view).getTag() != null);
        String key = (String) a.findViewById(R.id.auth_code_view).getTag();
        type(a, R.id.et_v_img_code, server.captchaText(key));
    }

    /**
     * Registers on the register screen opened from the login screen, up to the tap on 注册;
     * returns the register screen.
     */
    public static AddUsActivity register(BackendServer server, String phone, String password) {
        LoginActivity login = loginScreen();
        AddUsActivity addUs = (AddUsActivity) open(login, R.id.btn_add_us);
        type(addUs, R.id.et_phone, phone);
        typeCaptcha(addUs, server);
        String before = server.lastSmsCode(phone);
        addUs.findViewById(R.id.btn_get_code).performClick();
        AppRun.waitFor(() -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        type(addUs, R.id.et_yzm, server.lastSmsCode(phone));
        type(addUs, R.id.et_pwd, password);
        type(addUs, R.id.et_pwd_ensure, password);
        addUs.findViewById(R.id.btn_sure).performClick();
        return addUs;
    }

    /** A courier who has registered (and so is logged in, on the apply screen's way). */
    public static void registered(BackendServer server, String phone, String password) {
        AddUsActivity addUs = register(server, phone, password);
        AppRun.waitFor(addUs::isFinishing);
    }

    /** Logs in on a fresh login screen; returns it once the login answer has come. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        return login;
    }
}
