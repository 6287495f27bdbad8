package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.igexin.sdk.PushManager;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.receiver.MessageSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Storing, listing per account and the read mark are PushReceiverTest's; here: where a message leads, and deleting. */
@RunWith(RobolectricTestRunner.class)
public class Ac_Message_SystemTest {

    private static ListView messages(AC_Main home) {
        SenderRun.menuItem(home);
        return AppRun.followNext(home).findViewById(android.R.id.list);
    }

    /** A row's title, age and text, the age in seconds shown as "秒前". */
    private static String row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return AppRun.texts(v.findViewById(R.id.id_tv_title))
                + AppRun.texts(v.findViewById(R.id.id_tv_time)).replaceAll("^\\d+秒前", "秒前")
                + AppRun.texts(v.findViewById(R.id.id_tv_content));
    }

    @Test
    public void messagesLeadToTheirScreensAndCanBeDeleted() {
        SenderRun.newAccount("13500100091", "pw111111", "韩一", "一一");
        AC_Main home = SenderRun.login(SenderRun.start(), "13500100091", "pw111111");
        SenderRun.startService(MessageSystem.class);
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().sendMessage(app, "{\"push_type\":15,\"content\":\"您已成功充值20.00元\"}");
        AppRun.advance(Duration.ofMillis(500));
        PushManager.getInstance().sendMessage(app, "{\"push_type\":17,\"content\":\"您获得一张10元优惠券\"}");
        AppRun.advance(Duration.ofMillis(100));

        // Newest first; a recharge message opens the balance, a coupon message the coupons.
        ListView list = messages(home);
        assertEquals(2, list.getCount());
        assertEquals("系统消息\n秒前\n您获得一张10元优惠券\n", row(list, 0));
        assertEquals("系统消息\n秒前\n您已成功充值20.00元\n", row(list, 1));
        Activity screen = (Activity) list.getContext();
        shadowOf(list).performItemClick(1);
        assertEquals(AC_Balance.class, AppRun.followNext(screen).getClass());
        shadowOf(list).performItemClick(0);
        assertEquals(AC_Coupons.class, AppRun.followNext(screen).getClass());

        // 编辑, tick the coupon message, 删除: it is gone from the list and from the phone.
        SenderRun.menuItem(screen);
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
        SenderRun.menuItem(screen);
        assertEquals(1, list.getCount());
        assertEquals("系统消息\n秒前\n您已成功充值20.00元\n", row(list, 0));
        assertEquals(1, messages(home).getCount());
    }
}
