/*
 * Covers the settings screen and what it links to: the masked phone and version text, cache
 * clearing, the about-us actions, a rules page and logout. The cache size is checked against a
 * file the test writes itself, and settings is reopened so the size is read again. All screens are
 * reached from the mine tab of one signed-up session, which the final logout ends.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.LoginActivity;
import com.syterio.cityexpress.activity.WebViewActivity;
import com.syterio.cityexpress.model.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void clearCacheAboutRulesAndLogOut() throws IOException {
        String phone = "13500070009";
        Activity main = Courier.signUp(phone);
        Courier.mineTab(main).findViewById(R.id.btn_setting).performClick();
        Activity setting = AppRun.followNext(main);
        TextView phoneText = setting.findViewById(R.id.tv_phone);
        // The phone shows its first three and last four digits, with the middle four masked.
        assertTrue(AppRun.waitFor(() -> "135****0009".equals(phoneText.getText().toString())));
        assertEquals("当前版本：3.4", text(setting, R.id.tv_verson));

        // Cache: what the sign-up left (its photos), then nothing worth clearing, then 2 MB.
        setting.findViewById(R.id.btn_clearCache).performClick();
        // The first clear removes whatever the sign-up left, so only the toast's prefix is fixed.
        // The size then reads zero with three decimals.
        assertTrue(AppRun.waitFor(() -> "0.000M".equals(text(setting, R.id.tv_clearCache))));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("哇～，您清理了"));
        setting.findViewById(R.id.btn_clearCache).performClick();
        // A second clear with nothing left is answered at once, without a wait.
        assertEquals("没有缓存垃圾啦，无需重复清理", ShadowToast.getTextOfLatestToast());
        // Settings is closed so the cache size is computed again when it is reopened after the
        // file is written.
        setting.finish();
        try (FileOutputStream out = new FileOutputStream(new File(setting.getCacheDir(), "cached.jpg"))) {
            // 2 × 1024 × 1024 bytes is shown as 2.000M, so sizes are counted in units of 1024 ×
            // 1024 bytes with three decimals.
            out.write(new byte[2 * 1024 * 1024]);
        }
        Courier.mineTab(main).findViewById(R.id.btn_setting).performClick();
        Activity again = AppRun.followNext(main);
        assertEquals("2.000M", text(again, R.id.tv_clearCache));
        again.findViewById(R.id.btn_clearCache).performClick();
        assertTrue(AppRun.waitFor(() -> "0.000M".equals(text(again, R.id.tv_clearCache))));
        assertEquals("哇～，您清理了2.000M缓存垃圾", ShadowToast.getTextOfLatestToast());

        // About us: the hotline dials, the website opens in the web screen.
        again.findViewById(R.id.btn_about_us).performClick();
        Activity about = AppRun.followNext(again);
        about.findViewById(R.id.hotline).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // The hotline only opens the dialer with the number filled in, via ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        about.findViewById(R.id.offical_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        // Only the target screen is checked for the website; its URL is not.
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Rules: each entry opens its page under its own title.
        Courier.mineTab(main).findViewById(R.id.btn_rule).performClick();
        Activity rules = AppRun.followNext(main);
        rules.findViewById(R.id.tv_prepaid_cash_withdrawal).performClick();
        Activity page = AppRun.followNext(rules);
        // The page's header shows the entry's title, and the page address arrives in the intent's
        // url extra.
        assertEquals("充值与提现\n", AppRun.texts(page.findViewById(R.id.header_bar)));
        assertEquals("https://static.service.example/static/CashValue.htm", page.getIntent().getStringExtra("url"));

        // Log out: back on the login screen with the session gone.
        Courier.mineTab(main).findViewById(R.id.btn_setting).performClick();
        Activity last = AppRun.followNext(main);
        last.findViewById(R.id.btn_logout).performClick();
        // Logout finishes settings, shows its toast and starts the login screen. After that, the
        // session must be gone.
        assertTrue(AppRun.waitFor(last::isFinishing));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, AppRun.followNext(last).getClass());
        assertFalse(UserSession.isLoggedIn());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
