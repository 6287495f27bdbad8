/*
 * Robolectric test that the 我的 tab opens the questions page and the price table in the common web
 * view. Each is checked for its action bar title and for text in the loaded page.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_CommonWebViewTest {

    private static String shownPage(Activity web) {
        return SenderRun.page(web.findViewById(R.id.commonWebView));
    }

    private static String title(Activity a) {
        // The title is read from the action bar's custom view; texts ends each text with a
        // newline, hence the trailing \n expected.
        return AppRun.texts(a.getActionBar().getCustomView().findViewById(R.id.actionbar_title));
    }

    @Test
    public void questionsAndPriceTableOpenTheirPages() {
        AC_Main main = SenderRun.start();
        main.findViewById(R.id.id_tv_mine).performClick();
        main.findViewById(R.id.id_llayout_question).performClick();
        Activity questions = AppRun.followNext(main);
        assertEquals("常见问题\n", title(questions));
        assertTrue(shownPage(questions).contains("<title>常见问题</title>"));

        // Row 4 of the 我的 list opens the price table.
        SenderRun.mineRow(main, 4);
        Activity prices = AppRun.followNext(main);
        assertEquals("价格表\n", title(prices));
        assertTrue(shownPage(prices).contains("起步价 10 元"));
    }
}
