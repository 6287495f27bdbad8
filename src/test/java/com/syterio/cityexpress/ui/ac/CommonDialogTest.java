/*
 * Shows that the login prompt a guest gets from mine-page rows works both ways. Row 1 raises the
 * prompt, and its cancel button closes it with no screen started. Row 3 raises it again, and its
 * login button closes it and opens AC_Login.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Dialog;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.syterio.cityexpress.ui.ac.SenderRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void loginPromptCancelsOrLeadsToLogin() {
        AC_Main main = SenderRun.start();
        main.findViewById(R.id.id_tv_mine).performClick();
        SenderRun.mineRow(main, 1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt holds only its message and the two buttons, cancel on the left and log in on
        // the right.
        assertEquals("请先登录\n取消\n登录\n", AppRun.texts(prompt.getWindow().getDecorView()));
        click(prompt, R.id.buttonLeft);
        assertFalse(prompt.isShowing());
        // A null result means the cancel button started no screen.
        assertNull(AppRun.followNext(main));

        SenderRun.mineRow(main, 3);
        prompt = ShadowDialog.getLatestDialog();
        click(prompt, R.id.buttonRight);
        assertFalse(prompt.isShowing());
        assertEquals(AC_Login.class, AppRun.followNext(main).getClass());
    }
}
