package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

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
        // The avatar is stored with the OSS stand-in under the user's object name.
        String photo = AppRun.server().baseUrl() + "/oss/ytky-users-img/images/userphotourl/"
                + setting.getSharedPreferences(setting.getPackageName() + "_preferences", 0).getInt("userId", 0) + "-photoUrl.jpg";
        try (InputStream in = new URL(photo).openStream()) {
            assertTrue(in.read() >= 0);
        }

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
        Courier.writeJpeg(picture);
        pick(info, R.id.id_btn_select);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Courier.MediaScanner.add(picture)));
        crop(info);
        Courier.type(info, R.id.et_name, "大飞");
        ((RadioGroup) info.findViewById(R.id.rg_sex)).check(R.id.rb_man);
        info.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppRun.waitFor(info::isFinishing));

        // Settings passes the change on, and the mine tab reloads the profile.
        Courier.answer(setting, info);
        setting.findViewById(R.id.left_btn).performClick();
        Courier.answer(main, setting);
        TextView shown = mine.findViewById(R.id.tv_name);
        assertTrue(AppRun.waitFor(() -> "大飞".equals(shown.getText().toString())));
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
        // The device writes the crop's file:// output straight to the file (Robolectric's own
        // route closes it through a ParcelFileDescriptor, which Java 17 does not open to it).
        Uri output = shadowOf(info).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(info.getContentResolver()).registerOutputStreamSupplier(output, () -> {
            try {
                return new FileOutputStream(output.getPath());
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        Activity crop = AppRun.followNext(info);
        crop.findViewById(R.id.btn_crop_ok).performClick();
        Courier.answer(info, crop);
    }
}
