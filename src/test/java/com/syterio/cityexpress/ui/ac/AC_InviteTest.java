/*
 * Creates two accounts. For each one in turn, it logs in, opens 邀请有奖 from row 2 of 我的, and reads
 * the invite code the server returns. It checks that the code equals the account id, that copying
 * puts it on the clipboard, and that QQ sharing reports QQ as missing. Finally it checks that the
 * second account's code is the first's plus one.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AC_InviteTest {

    /** 我的 -> 邀请有奖: the user's own code from the server, copied for a friend. */
    private static String inviteCode(String phone) {
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        SenderRun.mineRow(home, 2);
        Activity invite = AppRun.followNext(home);
        awaitToast("获取我的邀请码成功");
        String code = text(invite, R.id.TextViewCode);
        // The shown code is the logged-in account's id.
        assertEquals(UserManager.getUserInfo().getAccount().getId(), code);
        invite.findViewById(R.id.TextViewCopy).performClick();
        awaitToast("复制成功");
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getText().toString());
        // Sharing needs the apps, which this phone has not got.
        invite.findViewById(R.id.TextViewQQ).performClick();
        awaitToast("亲，您还没有安装QQ,请安装后再操作");
        // Logging out lets the next call log in as the other account.
        SenderRun.logout(home);
        return code;
    }

    @Test
    public void usersGetTheirOwnCodesToCopyAndShare() {
        SenderRun.newAccount("13500100071", "pw111111", "褚一", "一一");
        SenderRun.newAccount("13500100072", "pw111111", "卫二", "二二");
        String first = inviteCode("13500100071");
        String second = inviteCode("13500100072");
        // Both codes must parse as integers; the account created second is expected to have the
        // next id.
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(second));
    }
}
