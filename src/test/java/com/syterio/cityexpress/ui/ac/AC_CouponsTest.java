/*
 * Robolectric test of invitation coupons. A user starts with none, gains one ¥10 coupon valid for
 * 30 days when a friend registers with their account id as the code, and the friend has none.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AC_CouponsTest {

    /**
     * Opens 我的 row 1 and waits for the load toast, so the returned list already holds the server's
     * coupons.
     */
    private static ListView coupons(AC_Main home) {
        SenderRun.mineRow(home, 1);
        Activity screen = AppRun.followNext(home);
        awaitToast("获取成功");
        return screen.findViewById(R.id.id_lv_coupons);
    }

    @Test
    public void anInvitersCouponIsListedAndAnotherUserHasNone() {
        SenderRun.newAccount("13500100081", "pw111111", "蒋一", "一一");
        AC_Main home = SenderRun.login(SenderRun.start(), "13500100081", "pw111111");
        assertEquals(0, coupons(home).getCount());
        // The account id doubles as the invitation code passed to the friend's registration.
        String code = UserManager.getUserInfo().getAccount().getId();
        // A friend registers with the user's code: the user is given a coupon.
        SenderRun.newAccount("13500100082", "pw111111", "沈二", "二二", code);
        // The coupon list is reopened from 我的 so it is fetched again after the friend registered.
        home.findViewById(R.id.id_tv_mine).performClick();
        ListView list = coupons(home);
        assertEquals(1, list.getCount());
        // Validity runs from today to 30 × 86,400,000 ms later, both formatted yyyy.MM.dd in local
        // time.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        String rows = AppRun.texts(list.getAdapter().getView(0, null, list));
        assertEquals("￥10.0\n有效期 " + today + "-"
                + new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L)) + "\n", rows);

        SenderRun.logout(home);
        home = SenderRun.login(SenderRun.start(), "13500100082", "pw111111");
        assertEquals(0, coupons(home).getCount());
    }
}
