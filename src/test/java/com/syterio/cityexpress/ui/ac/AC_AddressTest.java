/*
 * End-to-end test of address entry for a newly registered user, driven through the static Sender
 * helpers. First it fills the receiver and sender places through the place picker and swaps them.
 * Then it builds the common-address book with two entries, deletes one through the edit menu and
 * checks the server keeps only the other. Finally it fills an order's receiver from that remaining
 * entry.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.Sender.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_AddressTest {
    @Before
    public void setUp() {
        // Every test starts logged out; registered then creates and logs in the account.
        loggedOut();
    }

    @Test
    public void picksPlacesSavesAddressesDeletesOneAndFillsAnOrderFromTheOther() {
        Activity main = registered("13500090111");
        click(main, R.id.id_et_end);
        Activity poi = AppRun.followNext(main);
        // the located province and city are filled in; the receiver's district is left to the user
        assertEquals("广东省 深圳市 ", text(poi, R.id.id_et_poi_province) + " " + text(poi, R.id.id_et_poi_city)
                + " " + text(poi, R.id.id_et_poi_region));
        // Confirming without a detail address is refused with a toast, and the picker stays open.
        click(poi, R.id.id_btn_poi_ok);
        assertEquals("请填写详细地址", toast());
        assertFalse(poi.isFinishing());
        type(poi, R.id.id_et_poi_detail_address, "福华路8号");
        click(poi, R.id.id_btn_poi_ok);
        // returnResult hands the picker's result back to the main screen, which fills the receiver
        // field.
        returnResult(main, poi);
        pickPlace(main, R.id.id_et_start, "深南大道1号");
        // Swapping moves each address to the other field; the receiver's empty district leaves a
        // double space. The second click swaps back before the test continues.
        click(main, R.id.id_switch_location);
        assertEquals("广东省 深圳市  福华路8号", text(main, R.id.id_et_start));
        assertEquals("广东省 深圳市 福田区 深南大道1号", text(main, R.id.id_et_end));
        click(main, R.id.id_switch_location);

        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(1);
        // Page 1 of the pager is the 我的 tab, whose row 3 opens the common addresses.
        row(main.findViewById(R.id.id_lv_setting), 3); // 常用地址
        Activity addresses = next(main);
        ListView list = addresses.findViewById(R.id.listViewCommonAddress);
        assertEquals(0, list.getCount());

        add(addresses, "王五", "13500093111", "华强北路100号");
        add(addresses, "赵六", "13500093112", "福中路3号");
        assertEquals("添加地址成功", toast());
        // Each entry shows name, two spaces, phone, then its address on the next line, in the
        // order added.
        assertTrue(screen(addresses).contains("王五  13500093111\n广东省 深圳市  华强北路100号\n赵六  13500093112"));

        // The first menu click enters edit mode and the second deletes the checked rows; here only
        // the first row is checked.
        clickMenu(addresses); // 编辑
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        clickMenu(addresses); // 删除
        // Deletion completes asynchronously, so the test waits for the list to drop to one row
        // before asking the server.
        AppRun.waitFor(() -> list.getCount() == 1);
        // The server's list, fetched with the account id and token, must hold only the entry that
        // was not deleted.
        JSONArray saved = Backend.post("/Arrive/address/getAddress", "accountId", UserManager.getUserInfo().getAccount().getId(),
                "accessToken", UserManager.getUserInfo().getToken()).optJSONArray("response_data_key");
        assertEquals(1, saved.length());
        assertEquals("赵六", saved.optJSONObject(0).optString("contactUser"));

        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(0);
        // Back on page 0, submit opens the order screen, whose receiver entry picks from the saved
        // addresses.
        click(main, R.id.id_btn_sumbit);
        Activity orders = next(main);
        orders.getWindow().getDecorView().findViewWithTag("12").performClick(); // 收件人 常用地址
        Activity pick = next(orders);
        row(pick.findViewById(R.id.listViewCommonAddress), 0);
        returnResult(orders, pick);
        // The order's receiver is filled from the remaining entry; the empty district again leaves
        // a double space.
        assertEquals("广东省 深圳市  福中路3号", text(orders, R.id.id_et_end));
    }

    /** 新增地址: name and phone (the first time without the phone), 广东省 深圳市 picked in AC_ChooseRegion, detail. */
    private static void add(Activity addresses, String name, String phone, String detail) {
        click(addresses, R.id.ButtonAddNew);
        Activity add = AppRun.followNext(addresses);
        type(add, R.id.EditTextName, name);
        type(add, R.id.EditTextDetailAddress, detail);
        click(add, R.id.TextViewProvince);
        Activity region = AppRun.followNext(add);
        // Left row 3 and right row 2 select the province and city named in the comment above the
        // method.
        row(region.findViewById(R.id.ListViewRegionLeft), 3);
        row(region.findViewById(R.id.ListViewRegionRight), 2);
        returnResult(add, region);
        // Only the first address tries to save without a phone, checking that the save is refused
        // and the form stays open.
        if (name.equals("王五")) {
            clickMenu(add);
            assertEquals("电话号码不能为空", toast());
            assertFalse(add.isFinishing());
        }
        type(add, R.id.EditTextPhone, phone);
        clickMenu(add);
        // The save finishes the form only after its request returns; the result then goes back to
        // the address list.
        AppRun.waitFor(add::isFinishing);
        returnResult(addresses, add);
    }
}
