/*
 * Sets a fixed device location through the cityexpress.location system property, signs up a
 * courier and places two orders near that point. It then opens the navigation page from each
 * order's home row. guide taps the row's navigation button, checks that AMapGuideActivity started
 * and waits for a route line. markers and points turn the map's markers and polyline points into
 * strings for comparison. After each test the property is cleared and the app is closed, so the
 * location does not carry into other tests.
 */
package com.syterio.cityexpress.lbs;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.iflytek.cloud.SpeechSynthesizer;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.CourierOnDuty;
import com.syterio.cityexpress.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AMapGuideActivityTest {
    @Before
    public void setUp() {
        AppRun.server();
        // Comma-separated latitude, longitude and place names. The test expects the server to
        // receive the first two as the courier's location.
        System.setProperty("cityexpress.location", "22.68,114.05,深圳市,宝安区,深圳市宝安区福永大道1号,广东省");
    }

    @After
    public void closeApp() {
        System.clearProperty("cityexpress.location");
        CourierOnDuty.closeApp();
    }

    @Test
    public void guideDrawsTheRouteFromWhereTheCourierIsToEachPickUpPoint() {
        Activity main = CourierOnDuty.signUp("13500160041").get();
        // The orders must be placed only after the server holds the courier's location.
        assertTrue(AppRun.waitFor(() -> "22.68,114.05".equals(CourierOnDuty.serverLocation())));
        CourierOnDuty.placeOrder("福永大道40号", "新安路5号", 22.684, 114.05);
        CourierOnDuty.placeOrder("福永大道52号", "新安路7号", 22.68, 114.053);
        // Reloads the home list so both new orders appear as rows.
        CourierOnDuty.pullHomeList(main);
        assertTrue(AppRun.waitFor(() -> "2".equals(AppRun.texts(main.findViewById(R.id.tv_neighbor_order_num)).trim())));

        AMap map = guide(main, "福永大道40号");
        // The courier's own position is listed first and the chosen pick-up point second.
        assertEquals("深圳市宝安区福永大道1号 (22.68,114.05) | 深圳市福永大道40号 (22.684,114.05)", markers(map));
        // Four points: the start twice and then the pick-up point twice.
        assertEquals("[(22.68,114.05), (22.68,114.05), (22.684,114.05), (22.684,114.05)]", points(map));

        map = guide(main, "福永大道52号");
        assertEquals("深圳市宝安区福永大道1号 (22.68,114.05) | 深圳市福永大道52号 (22.68,114.053)", markers(map));
    }

    private static AMap guide(Activity main, String senderAddress) {
        CourierOnDuty.homeRow(main, senderAddress).findViewById(R.id.tv_navigation).performClick();
        Activity guide = CourierOnDuty.follow(main).get();
        assertEquals(AMapGuideActivity.class, guide.getClass());
        AMap map = ((MapView) guide.findViewById(R.id.map)).getMap();
        // The route is drawn asynchronously; an empty map would make the string checks fail for
        // the wrong reason.
        assertTrue(AppRun.waitFor(() -> !map.getPolylines().isEmpty()));
        return map;
    }

    private static String markers(AMap map) {
        List<String> shown = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            shown.add(m.getTitle() + " " + at(m.getPosition()));
        }
        // Markers are listed in the map's order, separated by " | ".
        return String.join(" | ", shown);
    }

    private static String points(AMap map) {
        List<String> shown = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            for (LatLng p : line.getPoints()) {
                shown.add(at(p));
            }
        }
        return shown.toString();
    }

    private static String at(LatLng p) {
        // Uses Java's default rendering of double, so 22.684 prints as written and 22.68 keeps no
        // trailing zeros.
        return "(" + p.latitude + "," + p.longitude + ")";
    }
}
