/*
 * Robolectric tests of the welcome countdown with no user logged in: the first SplashActivity
 * instance starts a second one, which either lets its countdown run out or is skipped, and then
 * opens LoginActivity.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Activity splash;

    @Before
    public void showWelcome() {
        AppRun.server();
        Activity first = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The launcher instance relaunches itself with the welcome page.
        splash = AppRun.followNext(first);
    }

    @Test
    public void countdownEndsOnLoginWhenNoUserIsLoggedIn() {
        // Nothing has started after 4 seconds, but after 7 seconds login is open and the splash is
        // finishing, so the countdown ends after more than 4 and at most 7 seconds.
        AppRun.advance(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppRun.advance(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void skipOpensLoginAtOnce() {
        // Tapping tv_cut_down opens login at once, without advancing the clock.
        splash.findViewById(R.id.tv_cut_down).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
