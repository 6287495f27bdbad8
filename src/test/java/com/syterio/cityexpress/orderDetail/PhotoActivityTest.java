/*
 * Tests taking pick-up photos on an order's sender page and viewing them in PhotoActivity. The
 * courier signs up at a location fixed by a system property, two nearby orders are placed, and
 * each is grabbed from the home list. takePhoto taps the grid's last cell and lets the camera
 * answer, openPhoto taps a cell and follows into the viewer, and tap sends one touch to the
 * viewer's photo. The property is cleared and the app closed after each test.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.view.photoview.PhotoView;
import com.syterio.cityexpress.widget.HackyViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Before
    public void setUp() {
        AppRun.server();
        // Set before sign-up so the app reports this position, which the test waits to see on the
        // server.
        System.setProperty("cityexpress.location", "22.74,114.11,深圳市,龙岗区,深圳市龙岗区坂田街道1号,广东省");
    }

    @After
    public void closeApp() {
        System.clearProperty("cityexpress.location");
        CourierOnDuty.closeApp();
    }

    @Test
    public void courierLooksThroughThePickUpPhotosAndClosesTheViewerWithATap() throws Exception {
        Activity main = CourierOnDuty.signUp("13500160061").get();
        assertTrue(AppRun.waitFor(() -> "22.74,114.11".equals(CourierOnDuty.serverLocation())));
        CourierOnDuty.placeOrder("坂田街道10号", "五和大道5号", 22.742, 114.11);
        CourierOnDuty.placeOrder("坂田街道20号", "五和大道7号", 22.74, 114.113);
        CourierOnDuty.pullHomeList(main);
        // Both orders are near the courier, so the home list must count 2 before grabbing.
        assertTrue(AppRun.waitFor(() -> "2".equals(AppRun.texts(main.findViewById(R.id.tv_neighbor_order_num)).trim())));

        // Two pick-up photos of the first order; the second one opens in the viewer.
        FragmentActivity detail = CourierOnDuty.grabFromHome(main, "坂田街道10号");
        AdapterView<?> grid = CourierOnDuty.page(detail, SenderInformationFragment.class).findViewById(R.id.gv_picture);
        String firstPhoto = takePhoto(detail, grid);
        // 1100 ms puts the second photo in a later second, so the two file names differ and the
        // viewer's name line can tell them apart.
        Thread.sleep(1100); // photos are named by the second they are taken
        String secondPhoto = takePhoto(detail, grid);
        Activity viewer = openPhoto(detail, grid, 1);
        // The viewer's texts are the file name and then position over count; the second cell of
        // two gives 2/2.
        assertEquals(secondPhoto + "\n2/2\n", AppRun.texts(viewer.findViewById(R.id.tv_name).getRootView()));
        ((HackyViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Paging back to item 0 switches the name and counter to the first photo.
        assertEquals(firstPhoto + "\n1/2\n", AppRun.texts(viewer.findViewById(R.id.tv_name).getRootView()));
        tap(viewer);
        // A single tap on the photo closes the viewer.
        assertTrue(viewer.isFinishing());

        // The second order: the camera is closed once without a picture, then one photo is taken.
        detail = CourierOnDuty.grabFromHome(main, "坂田街道20号");
        // The second order's grid starts with only the add cell at position 0.
        grid = CourierOnDuty.page(detail, SenderInformationFragment.class).findViewById(R.id.gv_picture);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        CourierOnDuty.cameraCancelled(detail);
        // A cancelled camera adds nothing, so the grid still holds only the add cell.
        assertEquals(1, grid.getCount());
        String onlyPhoto = takePhoto(detail, grid);
        viewer = openPhoto(detail, grid, 0);
        assertEquals(onlyPhoto + "\n1/1\n", AppRun.texts(viewer.findViewById(R.id.tv_name).getRootView()));
    }

    /** Taps the add cell (the last one), the camera answers; returns the photo's file name. */
    private static String takePhoto(Activity detail, AdapterView<?> grid) {
        // Before the camera answers, the last cell is the add cell; afterwards that position holds
        // the new photo's path and the add cell moves one on. With one cell, last is 0, and the
        // photo then sits at 0 with the add cell at 1.
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, last);
        CourierOnDuty.camera(detail);
        // Runs pending main-thread work so the grid's adapter holds the new photo before its item
        // is read.
        ShadowLooper.idleMainLooper();
        return new File((String) grid.getItemAtPosition(last)).getName();
    }

    private static Activity openPhoto(Activity detail, AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        Activity viewer = CourierOnDuty.follow(detail).get();
        assertEquals(PhotoActivity.class, viewer.getClass());
        return viewer;
    }

    private static void tap(Activity viewer) {
        HackyViewPager pager = viewer.findViewById(R.id.viewpager);
        PhotoView photo = null;
        // Scans the pager's children and keeps the last PhotoView found as the one to tap.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PhotoView) {
                photo = (PhotoView) pager.getChildAt(i);
            }
        }
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idles the main looper for 500 ms so tap handling posted with a delay runs before the
        // test checks for the finish.
        ShadowLooper.idleMainLooper(Duration.ofMillis(500).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
