/*
 * Checks the courier's message list, the message detail screen and the unread badge for a new
 * sign-up that already has two messages. It asserts the list order and row texts, then opens each
 * message through its row link. After both are read, the badge must be hidden. Finally, an id with
 * no message must show a placeholder title, a no-message text and the server's error toast.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @Test
    public void messagesListAndOpenWithTheirDetail() {
        Activity main = Courier.signUp("13500070008");
        View mine = Courier.mineTab(main);
        TextView badge = mine.findViewById(R.id.tv_msg_count);
        // Before any message is opened, the badge counts both unread messages.
        assertTrue(AppRun.waitFor(() -> "2".equals(badge.getText().toString())));
        mine.findViewById(R.id.btn_my_msg).performClick();
        Activity messages = AppRun.followNext(main);
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // The list has three children for two messages, and only rows 0 and 1 are asserted.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 3));
        // Today's date is formatted in the same pattern the rows use, so the first row can be
        // matched without fixing the clock.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The newest first: today's approval shows its time, the old notice its month.
        assertTrue(row(list, 0), row(list, 0).matches("审核通过\n\\d\\d:\\d\\d:\\d\\d\n您的闪递员申请已通过审核\n" + today + "\n查看详情 >\n"));
        assertEquals("平台公告\n2024年5月\n欢迎加入城市快递闪递员\n2024-05-01\n查看详情 >\n", row(list, 1));
        assertEquals(View.GONE, messages.findViewById(R.id.ll_no_message).getVisibility());

        // Both messages are opened, so the badge check below can expect no unread message left.
        Activity detail = open(messages, list, 1);
        assertEquals("消息详情\n平台公告\n2024-05-01\n欢迎加入城市快递闪递员\n欢迎加入城市快递。请保持手机畅通，取件和签收时按要求拍照上传。\n",
                AppRun.texts(detail.getWindow().getDecorView()));
        detail = open(messages, list, 0);
        assertEquals("审核通过", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(today, ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());

        // Read messages are no longer counted on the mine tab.
        main.findViewById(R.id.ll_mine).performClick();
        // Tapping the mine tab that is already selected reloads it, which makes the badge count
        // again from the server.
        assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.GONE));

        // A message that is gone shows the placeholder and the server's word.
        detail = AppRun.launch(new Intent(messages, MyMsgDetailActivity.class).putExtra("msgId", 999999));
        TextView title = detail.findViewById(R.id.tv_title);
        assertTrue(AppRun.waitFor(() -> "一呼百送".equals(title.getText().toString())));
        assertEquals("没有消息", ((TextView) detail.findViewById(R.id.tv_content_bottom)).getText().toString());
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a row through its detail link and waits until the title is filled in. Callers can
     * therefore read the loaded fields at once.
     */
    private static Activity open(Activity messages, RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.tv_url).performClick();
        Activity detail = AppRun.followNext(messages);
        TextView title = detail.findViewById(R.id.tv_title);
        assertTrue(AppRun.waitFor(() -> title.getText().length() > 0));
        return detail;
    }

    private static String row(RecyclerView list, int i) {
        return AppRun.texts(list.getChildAt(i));
    }
}
