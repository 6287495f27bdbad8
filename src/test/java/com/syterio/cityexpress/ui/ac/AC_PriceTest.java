/*
 * Launches the price and questions pages directly and checks that each page's text starts with its
 * title, once for the header and once for the page itself.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.Intent;

import com.syterio.cityexpress.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syterio.cityexpress.ui.ac.Sender.screen;
import static org.junit.Assert.assertTrue;

/** No screen of the app starts AC_Price or AC_Question; started as the system would, they show their pages. */
@RunWith(RobolectricTestRunner.class)
public class AC_PriceTest {
    @Test
    public void showsThePriceListAndTheQuestionsPage() {
        Activity price = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AC_Price.class));
        // The screen text is also passed as the message, so a failure shows what the page actually
        // showed.
        assertTrue(screen(price), screen(price).startsWith("价格表\n价格表"));
        Activity question = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), AC_Question.class));
        assertTrue(screen(question), screen(question).startsWith("常见问题\n常见问题"));
    }
}
