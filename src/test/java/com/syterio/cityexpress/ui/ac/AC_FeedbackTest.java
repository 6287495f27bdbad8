/*
 * Robolectric test of the feedback screen. A guest tapping feedback gets a login prompt that leads
 * to AC_Login. Two logged-in users each send feedback; an empty submission is refused, and each
 * text is stored on the server under that user's phone.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.click;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_FeedbackTest {

    /**
     * Sends one feedback as the logged-in user. The first menu tap, with no text, must be refused;
     * after typing, the screen must finish, and the server's first entry for that phone must
     * match.
     */
    private static void sendFeedback(AC_Main home, String phone, String content) {
        home.findViewById(R.id.id_llayout_feedback).performClick();
        Activity feedback = AppRun.followNext(home);
        SenderRun.menuItem(feedback);
        awaitToast("提交的内容不能为空");
        type(feedback, R.id.editTextContent, content);
        SenderRun.menuItem(feedback);
        awaitToast("反馈意见成功");
        assertTrue(feedback.isFinishing());
        assertEquals(content, AppRun.server().feedback(phone).get(0).get("content"));
    }

    @Test
    public void usersSendFeedbackAndAGuestIsAskedToLogIn() {
        // A guest is asked to log in first; the login prompt leads to AC_Login.
        AC_Main guest = SenderRun.start();
        guest.findViewById(R.id.id_tv_mine).performClick();
        guest.findViewById(R.id.id_llayout_feedback).performClick();
        // The prompt's right button is the one that opens the login screen.
        click(ShadowDialog.getLatestDialog(), R.id.buttonRight);
        assertEquals(AC_Login.class, AppRun.followNext(guest).getClass());

        SenderRun.newAccount("13500100101", "pw111111", "朱一", "一一");
        SenderRun.newAccount("13500100102", "pw111111", "秦二", "二二");
        AC_Main home = SenderRun.login(SenderRun.start(), "13500100101", "pw111111");
        sendFeedback(home, "13500100101", "希望增加夜间配送");
        // Logging out before the second user logs in keeps each feedback tied to its own phone.
        SenderRun.logout(home);
        sendFeedback(SenderRun.login(SenderRun.start(), "13500100102", "pw111111"), "13500100102", "取件很快，好评");
    }
}
