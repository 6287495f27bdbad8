/*
 * For each of two new accounts, logs in, opens the profile from the title image and replaces the
 * avatar. The album pick and crop are simulated: the test writes the cropped bytes to the crop
 * output file itself. It edits both names, each refused once while empty, then checks what 我的,
 * UserManager and the avatar URL return. Logging out and back in checks that the names persist on
 * the server.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.syterio.cityexpress.ui.ac.SenderRun.awaitToast;
import static com.syterio.cityexpress.ui.ac.SenderRun.text;
import static com.syterio.cityexpress.ui.ac.SenderRun.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AC_MyProfileTest {

    /** Picks a photo from the album, lets the cropper write its output, and waits for the upload. */
    private static void uploadAvatar(Activity profile, byte[] cropped) throws Exception {
        profile.findViewById(R.id.RelativeLayoutHeaderImg).performClick();
        // A picked photo leads to a crop request; the cropper never runs here.
        SenderRun.pickPicture(profile, "photo.jpg", new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the crop output file at the Uri the request named, then delivers
        // RESULT_OK to trigger the upload.
        Files.write(new File(out.getPath()).toPath(), cropped);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        awaitToast("修改成功");
    }

    private static void editName(Activity profile, int row, String name) {
        // The tapped row decides which edit field is typed into below.
        profile.findViewById(row).performClick();
        Activity edit = AppRun.followNext(profile);
        // Submitting with the field still empty is refused before the real name is entered.
        SenderRun.menuItem(edit);
        awaitToast("输入不能为空");
        type(edit, row == R.id.RelativeLayoutNickName ? R.id.EditTextNickName : R.id.EditTextTrueName, name);
        SenderRun.menuItem(edit);
        awaitToast("修改成功");
    }

    private static void changeProfile(String phone, String nickName, String trueName, String avatar) throws Exception {
        SenderRun.newAccount(phone, "pw111111", "原名", "原昵称");
        AC_Main home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        home.findViewById(R.id.id_iv_title_img).performClick();
        Activity profile = AppRun.followNext(home);
        uploadAvatar(profile, avatar.getBytes(StandardCharsets.UTF_8));
        editName(profile, R.id.RelativeLayoutTrueName, nickName);
        editName(profile, R.id.RelativeLayoutNickName, trueName);

        // Back on 我的 the new nickname shows; the server keeps both names and the picture.
        home.findViewById(R.id.id_tv_release).performClick();
        home.findViewById(R.id.id_tv_mine).performClick();
        assertEquals(nickName, text(home, R.id.TextViewAccount));
        assertEquals(trueName, UserManager.getUserInfo().getAccount().getTrueName());
        // The avatar is downloaded from the stored URL and must hold exactly the bytes written as
        // crop output.
        try (InputStream in = new URL(UserManager.getUserInfo().getHeadImg()).openStream()) {
            assertArrayEquals(avatar.getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
        SenderRun.logout(home);
        // A fresh login must still show both names, so they were kept by the server and not only
        // locally.
        home = SenderRun.login(SenderRun.start(), phone, "pw111111");
        assertEquals(nickName, text(home, R.id.TextViewAccount));
        assertEquals(trueName, UserManager.getUserInfo().getAccount().getTrueName());
    }

    @Test
    public void usersChangeTheirPictureNicknameAndName() throws Exception {
        changeProfile("13500100031", "阿吉", "吴九", "avatar-one");
        changeProfile("13500100032", "小郑", "郑十", "avatar-two");
    }
}
