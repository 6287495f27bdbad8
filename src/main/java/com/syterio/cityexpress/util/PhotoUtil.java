/*
 * Launches the system camera or gallery for a result. The capture methods name a timestamped .jpg
 * in the camera folder on external storage (the folder CacheCleaner clears) and pass it as
 * EXTRA_OUTPUT. They return its path because the camera writes the photo there and the caller must
 * read it back in onActivityResult. The activity and fragment variants differ in who starts the
 * intent and so who receives the result; both default to request code 10.
 */
package com.syterio.cityexpress.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.syterio.cityexpress.fragment.BaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoUtil {

    public static String capturePhoto(Activity activity) {
        return capturePhotoWithRequestCode(activity, 10);
    }

    public static String capturePhotoWithRequestCode(Activity activity, int requestCode) {
        String picSavePath = null;
        // Returns null when the activity is null or destroyed or external storage is not mounted.
        if (activity != null && !AndroidUtils.isActivityDestroyed(activity)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String savePathDir = Environment.getExternalStorageDirectory() + "/DCIM/yhbs/Camera";
                File savePathDirFile = new File(savePathDir);
                // If the folder cannot be created, a toast says so and the photo goes to the
                // external storage root instead.
                if (!savePathDirFile.exists()) {
                    boolean mkdirs = savePathDirFile.mkdirs();
                    if (!mkdirs) {
                        Toast.makeText(activity, "没有获取sdCard读写权限", Toast.LENGTH_SHORT).show();
                        savePathDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                }

                // Names come from the current time to the second, so two captures within the same
                // second get the same path.
                String jpg = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                        .format(new Date()) + ".jpg";
                picSavePath = savePathDir + File.separator + jpg;

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picSavePath)));
                try {
                    // The activity is checked again just before starting; if it was destroyed in
                    // between, nothing starts but the path is still returned.
                    if (!AndroidUtils.isActivityDestroyed(activity)) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "没有获取拍照权限，无法拍照", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "SD卡内存不足", Toast.LENGTH_SHORT).show();
            }
        }
        return picSavePath;
    }

    public static String capturePhotoFromFragment(BaseFragment fragment) {
        return capturePhotoFromFragmentWithRequestCode(fragment, 10);
    }

    /**
     * Follows the activity version, but the fragment starts the intent, so the fragment's
     * onActivityResult gets the result. It returns null when the fragment is null or its activity
     * is null or destroyed.
     */
    public static String capturePhotoFromFragmentWithRequestCode(BaseFragment fragment, int requestCode) {
        String picSavePath = null;
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && !AndroidUtils.isActivityDestroyed(activity)) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String savePathDir = Environment.getExternalStorageDirectory() + "/DCIM/yhbs/Camera";
                    File savePathDirFile = new File(savePathDir);
                    if (!savePathDirFile.exists()) {
                        boolean mkdirs = savePathDirFile.mkdirs();
                        if (!mkdirs) {
                            Toast.makeText(activity, "没有获取sdCard读写权限", Toast.LENGTH_SHORT).show();
                            savePathDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                    }

                    String jpg = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                            .format(new Date()) + ".jpg";
                    picSavePath = savePathDir + File.separator + jpg;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picSavePath)));
                    try {
                        fragment.startActivityForResult(intent, requestCode);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "没有获取拍照权限，无法拍照", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "SD卡内存不足", Toast.LENGTH_SHORT).show();
                }
            }
        }
        return picSavePath;
    }

    /**
     * 从图库选取图片
     */
    public static void pickImage(Activity activity) {
        // Opens the picker for external images with request code 9162; any exception while
        // starting it, such as no app handling the pick, becomes a toast.
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            try {
                activity.startActivityForResult(new Intent("android.intent.action.PICK",
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        9162);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), "无法调起系统相册", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
