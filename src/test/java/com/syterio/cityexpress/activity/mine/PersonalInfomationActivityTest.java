package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfomationActivityTest {

    @Test
    public void newAvatarFromCameraOrGalleryIsUploadedWithTheProfile() throws Exception {
        Activity main = Courier.signUp("13500070002");
        View mine = Courier.mineTab(main);
        mine.findViewById(R.id.btn_setting).performClick();
        Activity setting = AppRun.followNext(main);

        // First: a photo from the camera, cropped square, as a woman named 小飞.
        Activity info = open(setting);
        pick(info, R.id.id_btn_take_photo);
        Courier.takePhoto(info);
        crop(info);
        Courier.type(info, R.id.et_name, "小飞");
        ((RadioGroup) info.findViewById(R.id.rg_sex)).check(R.id.rb_woman);
        info.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(info::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The server's photoUrl gives the cropped camera picture (64x48 taken, 48x48 kept).
        assertEquals(48, avatarOnServer(setting).getHeight());
        assertEquals(48, avatarOnServer(setting).getWidth());

        // Second: a gallery picture the media store cannot name: the profile stays as it was.
        info = open(setting);
        EditText name = info.findViewById(R.id.et_name);
        assertTrue(AppRun.waitFor(() -> "小飞".equals(name.getText().toString())));
        assertEquals(R.id.rb_woman, ((RadioGroup) info.findViewById(R.id.rg_sex)).getCheckedRadioButtonId());
        pick(info, R.id.id_btn_select);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Courier.MediaScanner.unknown()));
        assertEquals("获取相册图片失败", ShadowToast.getTextOfLatestToast());

        // Third: a gallery picture, as a man named 大飞.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        pick(info, R.id.id_btn_select);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Courier.MediaScanner.add(picture)));
        crop(info);
        Courier.type(info, R.id.et_name, "大飞");
        ((RadioGroup) info.findViewById(R.id.rg_sex)).check(R.id.rb_man);
        info.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(info::isFinishing));
        assertEquals(30, avatarOnServer(setting).getHeight());
        assertEquals(30, avatarOnServer(setting).getWidth());

        // Settings passes the change on, and the mine tab reloads the profile.
        Courier.answer(setting, info);
        setting.findViewById(R.id.left_btn).performClick();
        Courier.answer(main, setting);
        TextView shown = mine.findViewById(R.id.tv_name);
        assertTrue(AppRun.waitFor(() -> "大飞".equals(shown.getText().toString())));
    }

    /** The picture at the photoUrl the server now gives for the courier. */
    private static BufferedImage avatarOnServer(Activity a) throws Exception {
        String token = PreferenceManager.getDefaultSharedPreferences(a).getString("accessToken", null);
        return ImageIO.read(new URL(Courier.post("/api/passport/getDeliverInfo", token)
                .getAsJsonObject("object").get("photoUrl").getAsString()));
    }

    /** Settings' personal-information entry. */
    private static Activity open(Activity setting) {
        setting.findViewById(R.id.btn_personal_msg).performClick();
        return AppRun.followNext(setting);
    }

    /** Taps the avatar, then one of the popup's items. */
    private static void pick(Activity info, int item) {
        info.findViewById(R.id.btn_personal_msg).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
    }

    /** The crop screen the app starts, confirmed, and its answer. */
    private static void crop(Activity info) {
        Activity crop = AppRun.followNext(info);
        crop.findViewById(R.id.btn_crop_ok).performClick();
        Courier.answer(info, crop);
    }
}
