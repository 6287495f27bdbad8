/*
 * Robolectric test of applying to become a courier. The first visit passes through the tutorial to
 * the form. The form's checks, region and education pickers, text fields and three pictures lead
 * to the waiting screen, which repeats the entered details. Later visits are routed by server
 * state: under review opens the waiting screen, while rejection reopens the form with a toast.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitNext;
import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AC_ApplyCourierTest {

    @Test
    public void userReadsTheTutorialAppliesAndWaitsForReview() {
        String phone = "13500100041";
        SenderRun.newAccount(phone, "pw111111", "钱一", "一一");
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");

        // 我的 -> 申请成为快递人: not applied yet, so the tutorial; its last page leads to the form.
        SenderRun.mineRow(home, 0);
        // The cast fails unless the first visit opens the tutorial.
        AC_Tech tech = (AC_Tech) awaitNext(home);
        ViewPager pager = tech.findViewById(R.id.id_vf_content);
        pager.setCurrentItem(6, false);
        AppRun.waitFor(() -> true);
        // Any pager child with a click listener is clicked; the last page's child leads to the
        // form.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        Activity apply = AppRun.followNext(tech);
        apply.findViewById(R.id.buttonApply).performClick();
        // On an empty form, the first complaint is the missing region.
        awaitToast("地区不能为空");

        apply.findViewById(R.id.TextViewArea).performClick();
        Activity region = SenderRun.openForResult(apply);
        ListView provinces = region.findViewById(R.id.ListViewRegionLeft);
        // Province row 3 and city row 1 give 广州市 in the area field.
        SenderRun.listRow(provinces, 3);
        SenderRun.listRow(region.findViewById(R.id.ListViewRegionRight), 1);
        SenderRun.returnResult(apply, region);
        assertEquals("广州市", text(apply, R.id.TextViewArea));

        apply.findViewById(R.id.ImageViewVehicle).performClick();
        Activity education = SenderRun.openForResult(apply);
        // The xueli4 option comes back as 大专 in the education field.
        education.findViewById(R.id.xueli4).performClick();
        SenderRun.returnResult(apply, education);
        assertEquals("大专", text(apply, R.id.EditViewVehicle));

        type(apply, R.id.EditTextTrueName, "钱一");
        type(apply, R.id.EditTextIdCode, "310115198512123450");
        type(apply, R.id.EditTextCompanyName, "钱二");
        type(apply, R.id.EditTextContactTel, "13500100049");
        // Each picture row gets its own file, whose first byte is its index so the three differ.
        int[] rows = {R.id.RelativeLayoutQuanshen, R.id.RelativeLayoutZhengmian, R.id.RelativeLayoutBeimian};
        for (int i = 0; i < rows.length; i++) {
            apply.findViewById(rows[i]).performClick();
            SenderRun.pickPicture(apply, "card" + i + ".jpg", new byte[]{(byte) i, 1, 2, 3});
        }
        apply.findViewById(R.id.buttonApply).performClick();
        Activity wait = awaitNext(apply);
        assertEquals(AC_ApplyCourierWait.class, wait.getClass());
        // The waiting screen fills its details later, so the test waits for the name before
        // comparing fields.
        AppRun.waitFor(() -> !text(wait, R.id.TextViewName).isEmpty());
        assertEquals("钱一", text(wait, R.id.TextViewName));
        assertEquals("310115198512123450", text(wait, R.id.TextViewIdCode));
        assertEquals("钱二", text(wait, R.id.TextVewCompanyName));
        assertEquals("13500100049", text(wait, R.id.TextViewContactTel));
        assertEquals("撤销审核", text(wait, R.id.ButtonCancel));

        // Asked again, the server says the application is under review: the waiting screen.
        SenderRun.mineRow(home, 0);
        assertEquals(AC_ApplyCourierWait.class, awaitNext(home).getClass());

        // Rejected on review: the user is told and given the form again.
        assertTrue(AppRun.server().reviewApplication(phone, false));
        SenderRun.mineRow(home, 0);
        assertEquals(AC_ApplyCourier.class, awaitNext(home).getClass());
        assertEquals("审核失败，请重新填写资料进行申请！", SenderRun.toast());
    }
}
