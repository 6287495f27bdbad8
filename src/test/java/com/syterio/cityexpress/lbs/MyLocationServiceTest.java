/*
 * Checks background location reporting. After sign-up the server holds the default location. Once
 * the activity is stopped and the property names a new place, the test runs the MyLocationService
 * that the app started and expects the server to hold the new place. Back in the app, after a
 * background-run prompt is dismissed, home lists the two orders near the new place. A screen-on
 * broadcast half a second later does not report a third place. startedLocationService pops
 * started-service intents until it finds that service and runs it.
 */
package com.syterio.cityexpress.lbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {
    /**
     * Set before each test so the helper and the broadcast use the same application.
     */
    private Application app;

    @Before
    public void setUp() {
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeApp() {
        System.clearProperty("cityexpress.location");
        CourierOnDuty.closeApp();
    }

    @Test
    public void heartbeatReportsWhereTheCourierIsAndTheNearbyOrdersFollow() {
        ActivityController<Activity> main = CourierOnDuty.signUp("13500160021");
        // No location property is set yet, so the server gets the app's default position.
        assertTrue(AppRun.waitFor(() -> "22.543099,114.057868".equals(CourierOnDuty.serverLocation())));
        CourierOnDuty.placeOrder("宝安区新湖路10号", "宝安区新安路1号", 22.6505, 114.0305);
        CourierOnDuty.placeOrder("宝安区新湖路12号", "宝安区新安路3号", 22.6510, 114.0310);

        // The courier puts the phone away and rides off; the background service reports the new place.
        main.pause().stop();
        // Set only after the activity is stopped, so only the background service can report it.
        System.setProperty("cityexpress.location", "22.6501,114.0301,深圳市,宝安区,深圳市宝安区新湖路1号,广东省");
        startedLocationService();
        assertTrue(AppRun.waitFor(() -> "22.6501,114.0301".equals(CourierOnDuty.serverLocation())));

        // Back in the app: after the background-run prompt, home lists the two orders near the new place.
        main.restart().resume();
        // The prompt appears on resume, and it must be dismissed before home is checked.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("自启动管理", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView nearby = main.get().findViewById(R.id.tv_neighbor_order_num);
        assertTrue(AppRun.waitFor(() -> "2".equals(nearby.getText().toString())));
        // Each call finds the row for a sender address; the two orders were placed near the new
        // place.
        CourierOnDuty.homeRow(main.get(), "宝安区新湖路10号");
        CourierOnDuty.homeRow(main.get(), "宝安区新湖路12号");

        // Within the minute a new place is not reported, even when the screen comes on.
        System.setProperty("cityexpress.location", "22.6601,114.0401,深圳市,宝安区,深圳市宝安区新湖路99号,广东省");
        // Makes sure a screen-on receiver is registered; without one the unchanged location below
        // would prove nothing.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // 500 ms is well inside the minute in which a new place is not reported.
        AppRun.advance(Duration.ofMillis(500));
        assertEquals("22.6501,114.0301", CourierOnDuty.serverLocation());
    }

    /** The system runs the location service MainActivity started. */
    private void startedLocationService() {
        // Services other than MyLocationService are consumed and skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (MyLocationService.class.getName().equals(i.getComponent().getClassName())) {
                // Runs the service with no flags and start id 1, as the system would on its first
                // start.
                Robolectric.buildService(MyLocationService.class, i).create().startCommand(0, 1);
                return;
            }
        }
        // Reached only when the queue empties without MyLocationService.
        throw new AssertionError("MyLocationService was not started");
    }
}
