/*
 * Edits the user's profile: avatar, nickname, profession, signature and sex. The form first fills
 * from intent extras, then loadDeliverInfo refreshes it from the server. For the avatar,
 * PhotoPickerPopup starts the camera or gallery. onActivityResult then starts a square crop into
 * the cache directory and shows the cropped file, keeping its path as a tag on headView. On
 * confirm, a tagged local file is compressed and uploaded to OSS, and saveProfile sends the form
 * with the resulting object name; without a tag, saveProfile sends the form alone.
 */
package com.syterio.cityexpress.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.CropIntentBuilder;
import com.syterio.cityexpress.util.ImageCompressor;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PhotoUtil;
import com.syterio.cityexpress.view.PhotoPickerPopup;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

/**
 * 个人信息
 */
public class PersonalInfomationActivity extends BaseActivity {

    /**
     * Created on the first tap of the avatar button and reused on later taps.
     */
    private PhotoPickerPopup pickerPopup;

    private ImageView headView;

    private EditText nameEdit, jobEdit, signEdit;
    private RadioGroup sexGroup;

    /**
     * First holds the camera output path from capturePhoto, then is replaced by the crop target
     * path. onActivityResult reads it for both the camera result and the crop result, so it has to
     * carry across both steps.
     */
    private String tempPhotoPath; // 临时图片路径

    /**
     * Kept so a repeated request, or onDestroy, can cancel the one still pending.
     */
    private Call deliverInfoCall;
    private Call updateCall;

    /**
     * Built once by buildPlaceholderOptions and reused for every later avatar load.
     */
    private com.bumptech.glide.request.RequestOptions glideOptions;

    /**
     * Reported to BaseActivity as the permissions this screen needs: camera for taking photos and
     * storage writes.
     */
    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();

        // Intent extras give an immediate fill, and the server response overwrites them when it
        // arrives. A missing sex extra defaults to 1.
        Intent intent = getIntent();
        fillProfile(intent.getStringExtra("photoUrl"),
                intent.getStringExtra("nickName"),
                intent.getStringExtra("profession"),
                intent.getStringExtra("sign"),
                intent.getIntExtra("sex", 1));
        loadDeliverInfo();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled when the screen goes away. The callbacks still check
        // isDestroyedCompat before touching views.
        HttpRequest.cancelCall(deliverInfoCall);
        HttpRequest.cancelCall(updateCall);
        super.onDestroy();
    }

    /**
     * Runs only when isDestroyedCompat() returns false. Null text fields become empty strings, so old text
     * is cleared. A null photoUrl keeps the current image, and any sex other than 2 checks the man
     * button.
     */
    private void fillProfile(String photoUrl, String nickName, String profession, String sign, int sex) {
        if (isDestroyedCompat()) {
            return;
        }
        if (photoUrl != null) {
            ImageLoader.loadImageWithActivity(this, photoUrl, buildPlaceholderOptions(headView), headView);
        }
        if (nickName == null) {
            nameEdit.setText("");
        } else {
            nameEdit.setText(nickName);
        }

        if (profession == null) {
            jobEdit.setText("");
        } else {
            jobEdit.setText(profession);
        }
        if (sign == null) {
            signEdit.setText("");
        } else {
            signEdit.setText(sign);
        }

        if (sex == 2) {
            sexGroup.check(R.id.rb_woman);
        } else {
            sexGroup.check(R.id.rb_man);
        }
    }

    private void loadDeliverInfo() {
        // Any earlier request is cancelled first, so only the latest response fills the form.
        HttpRequest.cancelCall(deliverInfoCall);
        deliverInfoCall = HttpRequest.get(deliverInfoUrl,
                new ModelCallback<BaseModel<DeliverInfoModel>>() {
                    @Override
                    protected void onSuccess(@NonNull BaseModel<DeliverInfoModel> response) {
                        // A response without an object leaves the form as it was filled from the
                        // intent.
                        if (isDestroyedCompat() || response.object == null) {
                            return;
                        }
                        DeliverInfoModel result = response.object;
                        fillProfile(result.photoUrl, result.nickName, result.profession, result.sign, result.sex);
                    }
                    @Override
                    protected void onError(@NonNull String described) {
                        if (isDestroyedCompat()) {
                            return;
                        }
                        showToast(described, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    /**
     * All views are looked up here, so this must run before fillProfile or any listener uses them.
     */
    protected void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(clickListener, -1);
        findViewOf(R.id.btn_sure).setOnClickListener(clickListener);
        findViewOf(R.id.btn_personal_msg).setOnClickListener(clickListener);

        headView = (ImageView) findViewOf(R.id.iv_head);
        nameEdit = (EditText) findViewOf(R.id.et_name);
        jobEdit = (EditText) findViewOf(R.id.et_job);
        signEdit = (EditText) findViewOf(R.id.et_sign);
        sexGroup = (RadioGroup) findViewOf(R.id.rg_sex);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.left_btn:
                    onBackPressed();
                    break;
                case R.id.btn_sure:
                    // The tag holds the local path of a newly cropped avatar. It is only set after
                    // a successful crop load.
                    Object tag = headView.getTag(R.id.iv_head);
                    // The button stays disabled until the upload fails or saveProfile's request
                    // finishes, which blocks double submits.
                    v.setEnabled(false); //禁用按钮
                    if (tag instanceof String) {
                        File file = new File(tag.toString());
                        if (file.exists() && file.isFile()) {
                            String name = file.getName();
                            // 压缩图片到缓存目录后再上传
                            File compressed = ImageCompressor.create(file, new File(getCacheDir(), name)).compress();
                            // Keeps the source extension, so 123.png gives .png. A name with no
                            // dot, or whose only dot is the first character, falls back to .jpg.
                            int index = name.lastIndexOf(".");
                            String extra;
                            if (index > 0) {
                                extra = name.substring(index);
                            } else {
                                extra = ".jpg";
                            }
                            // The key depends only on the user id and extension, so the same user
                            // and extension always reuse one key. For example, user 42 with .png
                            // gives images/userphotourl/42-photoUrl.png.
                            final String objectName = "images/userphotourl/" + UserSession.getUserId() + "-photoUrl" + extra;

                            String fileUrl = compressed == null ? file.getAbsolutePath() : compressed.getAbsolutePath();
                            OssClient.uploadFile(OssClient.createOssClient(getApplicationContext()), OssClient.usersImageBucket, objectName, fileUrl,
                                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                    onUploadSuccess(request, result);
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                    onUploadFailure(request, clientExcepion, serviceException);
                                }

                                public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                                    // The OSS callback may run off the UI thread, so the save is
                                    // posted to it.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!isDestroyedCompat()) {
                                                // The OSS object name, not a full URL, is what
                                                // saveProfile sends as photoUrl.
                                                saveProfile(v, objectName);
                                            }
                                        }
                                    });
                                }

                                public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                    if (clientExcepion != null) {
                                        clientExcepion.printStackTrace();
                                    }
                                    if (serviceException != null) {
                                        serviceException.printStackTrace();
                                    }
                                    if (!isDestroyedCompat()) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                v.setEnabled(true);
                                                showToast("头像上传失败", Toast.LENGTH_SHORT);
                                            }
                                        });

                                    }
                                }
                            });
                            // Returns here so that, with an upload started, the profile is saved
                            // only from the upload callback.
                            return;
                        }
                    }
                    // Reached when there is no new avatar or the tagged path is not an existing
                    // file. The form is then saved without a photoUrl.
                    saveProfile(v, null);
                    break;
                case R.id.btn_personal_msg:
                    if (pickerPopup == null) {
                        pickerPopup = new PhotoPickerPopup(PersonalInfomationActivity.this);
                        pickerPopup.setOnItemClickListener(new PhotoPickerPopup.PopupItemClickListener() {
                            @Override
                            public void onItemClick(View view) {
                                if (view.getId() == R.id.id_btn_take_photo) {
                                    tempPhotoPath = PhotoUtil.capturePhoto(PersonalInfomationActivity.this);
                                } else if (view.getId() == R.id.id_btn_select) {
                                    PhotoUtil.pickImage(PersonalInfomationActivity.this);
                                }
                                pickerPopup.dismiss();
                            }
                        });
                    }
                    // A second tap while the popup is open closes it instead of showing it again.
                    if (pickerPopup.isShowing()) {
                        pickerPopup.dismiss();
                        return;
                    }
                    pickerPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK, so cancelled results are ignored and tempPhotoPath is left as it was.
        if (-1 != resultCode) {
            return;
        }
        // Request code 6709 shows the file at tempPhotoPath, which the branch below sets to the
        // crop target. The path becomes the headView tag only if the load call reports success.
        if (requestCode == 6709) {
            if (ImageLoader.loadImageWithActivity(this, tempPhotoPath, buildPlaceholderOptions(headView), headView)) {
                headView.setTag(R.id.iv_head, tempPhotoPath);
            }
        } else {
            String path;
            // Request code 10 is treated as the camera result, whose path capturePhoto stored
            // earlier. Every other code is treated as a gallery pick and resolved from the
            // returned Uri.
            if (10 == requestCode) {
                path = tempPhotoPath;
                if (path == null) {
                    showToast("拍照失败", Toast.LENGTH_SHORT);
                    return;
                }
            } else {
                path = getPathFromIntent(data);
                if (path == null) {
                    showToast("获取相册图片失败", Toast.LENGTH_SHORT);
                    return;
                }
            }

            File source = new File(path);
            String name = source.getName();

            // The cropped copy gets a unique cache name from nanoTime plus the source extension,
            // so a.jpg becomes the nanoTime value followed by .jpg. A name without a dot is
            // appended whole after the nanoTime value.
            int index = name.lastIndexOf(".");
            if (index > 0) {
                name = System.nanoTime() + name.substring(index);
            } else {
                name = System.nanoTime() + name;
            }
            File target = new File(getCacheDir(), name);
            CropIntentBuilder.of(Uri.fromFile(source), Uri.fromFile(target))
                    .withSquareAspect().start(this);
            // Overwrites tempPhotoPath with the crop target so the crop result can be found when
            // it returns.
            tempPhotoPath = target.getAbsolutePath();
        }
    }

    /**
     * The size is fixed on the first call from headView's current size, at least 36dp on each
     * side; a view not yet laid out (0 by 0) gets 36dp by 36dp. Later calls reuse these options
     * even if the view's size changes.
     */
    private com.bumptech.glide.request.RequestOptions buildPlaceholderOptions(View headView) {
        if (glideOptions == null) {
            int defaultWidth = AndroidUtils.dpToPx(this, 36);
            int requestWidth = Math.max(headView.getWidth(), defaultWidth);
            int requestHeight = Math.max(headView.getHeight(), defaultWidth);
            glideOptions = new com.bumptech.glide.request.RequestOptions().override(requestWidth, requestHeight)
                    .circleCrop().placeholder(R.drawable.uni_loading_circle_pic)
                    .error(R.drawable.bj_toux);
        }
        return glideOptions;
    }

    /**
     * Resolves a gallery Uri to a file path through the MediaStore DATA column. Returns null for
     * missing data, a null Uri, a null cursor or an empty cursor.
     */
    private String getPathFromIntent(Intent data) {
        String path = null;
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Sends every form field on each save; photoUrl is added only when an upload has just
     * succeeded.
     */
    private void saveProfile(final View v, final String photoUrl) {
        String name = nameEdit.getText().toString();
        String sign = signEdit.getText().toString();
        String profession = jobEdit.getText().toString();

        Map<String, String> params = new ArrayMap<>(8);
        params.put("userId", String.valueOf(UserSession.getUserId()));
        params.put("nickName", name);
        params.put("sign", sign);
        params.put("profession", profession);
        // Any state other than the woman button being checked, including nothing checked, is sent
        // as 1.
        String sex = (sexGroup.getCheckedRadioButtonId() == R.id.rb_woman) ? "2" : "1";
        params.put("sex", sex);
        if (photoUrl != null) {
            params.put("photoUrl", photoUrl);
        }
        HttpRequest.cancelCall(updateCall);
        updateCall = HttpRequest.getWithParams(updateDeliverUrl, params, new ModelCallback<BaseModel<?>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<?> response) {
                if (!isDestroyedCompat()) {
                    // Reads and then clears the local avatar path so the same file is not uploaded
                    // again. The local path, not the OSS name, is returned to the caller as
                    // photoUrl.
                    Object object = headView.getTag(R.id.iv_head);
                    headView.setTag(R.id.iv_head, null);

                    v.setEnabled(true); //提交完成后取消禁用按钮
                    showToast("提交成功", Toast.LENGTH_SHORT);

                    if (object instanceof String) {
                        Intent data = new Intent();
                        data.putExtra("photoUrl", object.toString());
                        setResult(RESULT_OK, data);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
            @Override
            protected void onError(@NonNull String described) {
                if (!isDestroyedCompat()) {
                    v.setEnabled(true); //提交完成后取消禁用按钮
                    showToast(described, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
