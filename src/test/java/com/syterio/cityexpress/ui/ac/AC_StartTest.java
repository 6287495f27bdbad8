/*
 * Checks what a guest sees on a fresh launch. AC_Start hands over to AC_Main after its timed
 * delay. The send page then shows the server's ads, the located city and no unread badge, and the
 * mine page asks a guest to log in before any account screen opens. Before each test, newUser
 * calls AppRun.server() and clears UserManager's saved user, so every test starts as a guest.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newUser() {
        AppRun.server();
        UserManager.cleanInfo(app);
    }

    @Test
    public void startShowsSendPageWithServerAdsThenMinePage() {
        Activity start = AppRun.launch(new Intent(app, AC_Start.class));
        // Moving the clock 3 s on lets AC_Start's delayed start of AC_Main run; without it
        // followNext would find no started screen.
        AppRun.advance(Duration.ofSeconds(3));
        Activity main = AppRun.followNext(start);
        assertTrue(main instanceof AC_Main);
        assertTrue(start.isFinishing());

        // The send page: the ad carousel gets the stand-in's two ads, beside the address and weight fields.
        ViewPager ads = main.findViewById(R.id.id_vp_ad);
        // The ads come from a server reply, so the test polls for the adapter's count rather than
        // reading it once.
        assertTrue(AppRun.waitFor(() -> ads.getAdapter().getCount() == 2));
        String send = AppRun.texts(main.findViewById(R.id.id_vp_content));
        // AppRun.texts joins each text view's text with a newline, so this checks the labels
        // appear in this order, with the default weight 1.0 between them.
        assertTrue(send, send.contains("寄件地址\n收件地址\n重量\n1.0\n立即寄件"));
        TextView title = main.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("寄件", title.getText().toString());
        // Beside the title: the located city, and the message button with no unread badge.
        ImageView city = main.getActionBar().getCustomView().findViewById(R.id.actionbar_home);
        // The city is drawn as text inside a drawable, not held by a TextView, so it is rendered
        // onto a 200x40 bitmap and the first text Robolectric's shadow canvas recorded is read
        // back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        city.getDrawable().draw(canvas);
        assertEquals("深圳市", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals(View.INVISIBLE, main.getWindow().getDecorView().findViewById(R.id.imageViewHot).getVisibility());

        // The mine page, as a guest sees it, with the entries to the account screens.
        main.findViewById(R.id.id_tv_mine).performClick();
        // Running the queued main-looper work applies the page switch and the title change before
        // they are asserted.
        ShadowLooper.idleMainLooper();
        ViewPager pages = main.findViewById(R.id.id_vp_content);
        // Index 1 of the content pager is the mine page; index 0 is the send page.
        assertEquals(1, pages.getCurrentItem());
        title = main.getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("我的", title.getText().toString());
        String mine = AppRun.texts(main.findViewById(R.id.id_sv_parent));
        assertTrue(mine, mine.contains("请登录\n游客") && mine.contains("我的发单") && mine.contains("设置"));
        main.findViewById(R.id.id_llayout_fd).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(ask.getWindow().getDecorView()).contains("请先登录"));
        ask.findViewById(R.id.buttonRight).performClick();
        // Only the started intent is checked; the login screen itself is not launched here.
        assertEquals(AC_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
