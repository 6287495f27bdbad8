/*
 * Checks that the app keeps its push and location services running: the job scheduled at start,
 * the boot broadcast, the job's own run, and the reaction to a lost network. Started services are
 * read from Robolectric's record of service starts. drainStartedServices empties that record
 * before an action, so the next drain shows only what that action started.
 */
package com.syterio.cityexpress.push;

import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.lbs.MyLocationService;
import com.syterio.cityexpress.receiver.BootReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepLiveReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        AppRun.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeApp() {
        CourierOnDuty.closeApp();
    }

    @Test
    public void keepAliveJobAndBootBringBackPushAndLocation() {
        // The app's start scheduled the keep-alive job.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1);
        // Job id 1 is the keep-alive job; it is periodic and persisted, so JobScheduler keeps it
        // across reboots.
        assertEquals(KeepLiveService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());

        // Boot: both receivers are declared for it, and the push and location services come back.
        List<String> bootReceivers = new ArrayList<>();
        // Asks the package manager which receivers are declared for the boot action.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
            bootReceivers.add(r.activityInfo.name);
        }
        assertTrue(bootReceivers.contains(KeepLiveReceiver.class.getName()));
        assertTrue(bootReceivers.contains(BootReceiver.class.getName()));
        // Drops the services started by the app's own start, so the list after the broadcast holds
        // only what the boot started.
        drainStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper, so idling it delivers the boot broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = drainStartedServices();
        assertTrue(started.contains(PushService.class.getName()));
        assertTrue(started.contains(PushIntentService.class.getName()));
        assertTrue(started.contains(MyLocationService.class.getName()));

        // The job's run does the same, and its work is done when it returns.
        assertFalse(Robolectric.buildService(KeepLiveService.class).create().get().onStartJob(null));
        // The services are started inside onStartJob itself, so draining right after it shows
        // them.
        started = drainStartedServices();
        assertTrue(started.contains(PushService.class.getName()));
        assertTrue(started.contains(MyLocationService.class.getName()));
    }

    @Test
    public void lostNetworkIsShownAndPausesLocating() {
        CourierOnDuty.signUp("13500160031");
        drainStartedServices();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast brings up the no-network dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有网络", shadowOf(dialog).getTitle());
        assertEquals("网络断开，请重新连接网络！", shadowOf(dialog).getMessage());
        Intent location = null;
        // Keeps the last location-service start found, which is the one caused by the lost
        // network.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (MyLocationService.class.getName().equals(i.getComponent().getClassName())) {
                location = i;
            }
        }
        // The extra defaults to true here, so false shows the intent itself set it to false,
        // pausing locating.
        assertFalse(location.getBooleanExtra("AMapLocationClient", true));
    }

    /**
     * Pulls every recorded service start until none is left and returns their class names in start
     * order.
     */
    private List<String> drainStartedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
