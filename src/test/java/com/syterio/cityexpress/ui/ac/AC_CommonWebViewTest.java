package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.webkit.WebView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_CommonWebViewTest {

    /** The page the screen loads, fetched as the web view would (through the phone's network). */
    private static String shownPage(Activity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.commonWebView)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String title(Activity a) {
        return AppRun.texts(a.getActionBar().getCustomView().findViewById(R.id.actionbar_title));
    }

    @Test
    public void questionsAndPriceTableOpenTheirPages() throws Exception {
        AC_Main main = SenderRun.start();
        main.findViewById(R.id.id_tv_mine).performClick();
        main.findViewById(R.id.id_llayout_question).performClick();
        Activity questions = AppRun.followNext(main);
        assertEquals("常见问题\n", title(questions));
        assertTrue(shownPage(questions).contains("<title>常见问题</title>"));

        SenderRun.mineRow(main, 4);
        Activity prices = AppRun.followNext(main);
        assertEquals("价格表\n", title(prices));
        assertTrue(shownPage(prices).contains("起步价 10 元"));
    }
}
