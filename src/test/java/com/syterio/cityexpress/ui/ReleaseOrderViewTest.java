/*
 * Robolectric test of the main screen's weight field, its plus and minus buttons, and submit.
 * Submit refuses an empty field, 0.0 or a lone point with the same toast. A weight of 2.0 starts
 * AC_Orders with that value as the volume extra.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.ui.ac.AC_Login;
import com.syterio.cityexpress.ui.ac.AC_Main;
import com.syterio.cityexpress.ui.ac.AC_Orders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseOrderViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newUser() {
        AppRun.server();
        UserManager.cleanInfo(app);
    }

    @Test
    public void weightMustBeAboveZeroBeforeSending() {
        Activity main = AppRun.launch(new Intent(app, AC_Main.class));
        EditText weight = main.findViewById(R.id.id_et_weight);

        // With an empty field, submit shows the toast and starts no activity.
        weight.setText("");
        main.findViewById(R.id.id_btn_sumbit).performClick();
        assertEquals("重量必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Minus fills an empty field with 1.0, then goes down by one and stops at zero.
        for (int i = 0; i < 3; i++) {
            // From empty, the first click gives 1.0, the second 0.0, and the third leaves 0.0
            // unchanged.
            main.findViewById(R.id.id_ibtn_sub).performClick();
        }
        assertEquals("0.0", weight.getText().toString());
        // Reset so the toast read next comes from this click, not the earlier one.
        ShadowToast.reset();
        main.findViewById(R.id.id_btn_sumbit).performClick();
        assertEquals("重量必须大于0", ShadowToast.getTextOfLatestToast());
        // At 0.0 the toast still shows, yet the login screen is started. getNextStartedActivity
        // also removes that intent, so the next check sees only newer starts.
        assertEquals(AC_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.id_ibtn_add).performClick();
        // Two clicks from 0.0 give 2.0, which submit passes on as the float extra volume (compared
        // exactly, delta 0).
        main.findViewById(R.id.id_ibtn_add).performClick();
        main.findViewById(R.id.id_btn_sumbit).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AC_Orders.class.getName(), next.getComponent().getClassName());
        assertEquals(2.0f, next.getFloatExtra("volume", 0), 0);

        // A lone point is no weight: sending refuses it, and plus starts again from 1.0.
        weight.setText(".");
        ShadowToast.reset();
        main.findViewById(R.id.id_btn_sumbit).performClick();
        assertEquals("重量必须大于0", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.id_ibtn_add).performClick();
        assertEquals("1.0", weight.getText().toString());
    }
}
