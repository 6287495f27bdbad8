/*
 * Exercises the order-taking settings screen and the picker screens its rows open. A picker lists
 * its options as text views; the tapped options are saved, and the picker's result is passed back
 * to settings, which shows the chosen values. A distance keeps only one choice, while districts
 * keep several. Saving with nothing chosen is refused with a toast.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OrderTakingSettingActivityTest {

    @Test
    public void chosenDistanceAndDistrictsShowOnTheSettings() {
        Activity main = Courier.signUp("13500070003");
        Courier.mineTab(main).findViewById(R.id.btn_ordersetting).performClick();
        Activity settings = AppRun.followNext(main);

        // A distance is one choice: the last one tapped.
        Activity detail = open(settings, R.id.rl_take_distance);
        tap(detail, "500米以内");
        // The second tap replaces the first, so only the 1 km option remains.
        tap(detail, "1公里以内");
        save(settings, detail);
        assertEquals("1公里以内", text(settings, R.id.tv_take_distance));

        // Districts are several.
        detail = open(settings, R.id.rl_distrit);
        tap(detail, "天河区");
        tap(detail, "海珠区");
        tap(detail, "白云区");
        // A second tap on the same district unselects it, leaving two districts joined by the list
        // separator.
        tap(detail, "白云区");
        save(settings, detail);
        assertEquals("天河区、海珠区", text(settings, R.id.tv_distrit));

        // Saving with nothing chosen names what is missing and stays.
        detail = open(settings, R.id.rl_send_distance);
        // Save is clicked directly rather than through save(), because no result should come back
        // to settings.
        detail.findViewById(R.id.save_setting).performClick();
        assertEquals("请选择您的最大派送距离", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // The settings row stays empty, since nothing was saved.
        assertEquals("", text(settings, R.id.tv_send_distance));
    }

    private static Activity open(Activity settings, int row) {
        settings.findViewById(row).performClick();
        return AppRun.followNext(settings);
    }

    /**
     * Finds an option by its exact label among the children of the options container and clicks
     * it. Each child is cast to TextView. An unknown label fails the test instead of doing
     * nothing.
     */
    private static void tap(Activity detail, String option) {
        ViewGroup options = detail.findViewById(R.id.ll_setting_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (option.equals(((TextView) options.getChildAt(i)).getText().toString())) {
                options.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /**
     * Saves, then hands the picker's result to settings through Courier.answer, so the settings
     * text can be read right after.
     */
    private static void save(Activity settings, Activity detail) {
        detail.findViewById(R.id.save_setting).performClick();
        Courier.answer(settings, detail);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
