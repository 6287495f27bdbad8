package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AC_POITest {
    @Before
    public void setUp() {
        loggedOut();
    }

    @Test
    public void picksSenderAndReceiverPlacesFromTheLocation() {
        Activity main = registered("13500090101");
        click(main, R.id.id_et_end);
        Activity poi = AppRun.followNext(main);
        // the located province and city are filled in; the receiver's district is left to the user
        assertEquals("广东省 深圳市 ", text(poi, R.id.id_et_poi_province) + " " + text(poi, R.id.id_et_poi_city)
                + " " + text(poi, R.id.id_et_poi_region));
        click(poi, R.id.id_btn_poi_ok);
        assertEquals("请填写详细地址", toast());
        assertFalse(poi.isFinishing());
        type(poi, R.id.id_et_poi_detail_address, "福华路8号");
        click(poi, R.id.id_btn_poi_ok);
        returnResult(main, poi);
        pickPlace(main, R.id.id_et_start, "深南大道1号");

        assertEquals("广东省 深圳市 福田区 深南大道1号", text(main, R.id.id_et_start));
        assertEquals("广东省 深圳市  福华路8号", text(main, R.id.id_et_end));
        click(main, R.id.id_switch_location);
        assertEquals("广东省 深圳市  福华路8号", text(main, R.id.id_et_start));
        assertEquals("广东省 深圳市 福田区 深南大道1号", text(main, R.id.id_et_end));
    }
}
