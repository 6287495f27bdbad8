/*
 * Robolectric tests of the main screen's three tabs for a logged-in courier. Tapping a tab
 * switches the view pager page and recolors the tab labels. The header shows on the home and
 * orders pages and is hidden on mine. The tab that was shown is restored after the activity is
 * recreated.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierSetup;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.widget.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void loggedInCourier() {
        AppRun.server();
        // Creates a logged-in courier before each test, so startApp reaches the main screen and
        // not login.
        CourierSetup.newCourier();
    }

    @Test
    public void splashOpensTheMainScreenWhoseTabsSwitchItsPages() {
        Activity main = CourierSetup.startApp();
        assertTrue(main instanceof MainActivity);
        CustomViewPager pager = main.findViewById(R.id.viewpager);
        View head = main.findViewById(R.id.main_head);
        assertEquals(0, pager.getCurrentItem());
        // Page 0 is the home list, recognised by its "附近订单" text.
        assertTrue(AppRun.texts(pager).contains("附近订单"));

        main.findViewById(R.id.ll_orders).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, head.getVisibility());
        // The selected tab's label takes main_select and the other labels take main_select_not.
        assertEquals(ContextCompat.getColor(main, R.color.main_select), ((TextView) main.findViewById(R.id.tv_order)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.main_select_not), ((TextView) main.findViewById(R.id.tv_home)).getCurrentTextColor());

        main.findViewById(R.id.ll_mine).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The header is hidden on page 2, the mine page, and shown again on the other pages.
        assertEquals(View.GONE, head.getVisibility());

        main.findViewById(R.id.ll_homepage).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, head.getVisibility());
    }

    @Test
    public void aRecreatedMainScreenReopensTheTabThatWasShown() {
        // The activity is built directly with setup(), not through the splash, so that the
        // controller can recreate it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        controller.get().findViewById(R.id.ll_mine).performClick();
        // recreate destroys and rebuilds the activity with its saved state; the new instance must
        // come back on page 2 with the header hidden and the mine label selected.
        controller.recreate();
        MainActivity main = controller.get();
        assertEquals(2, ((CustomViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.main_head).getVisibility());
        assertEquals(ContextCompat.getColor(main, R.color.main_select), ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
    }
}
