/*
 * Collects a courier application (real name, ID number, city and district, vehicle type and three
 * ID photos) and submits it in two stages. First, each newly chosen photo is compressed and
 * uploaded, one at a time, to an OSS bucket. Then the form fields and the uploaded object names go
 * to the apply endpoint. The applyStatus extra makes the form either editable or read-only, and
 * any status other than 1 first fetches the previous application to prefill the fields and the
 * saved photo URLs. Picking a photo is a round trip through another activity: photoIndex and
 * tempPhotoPath remember the slot and the file until onActivityResult calls setPhoto.
 */
package com.syterio.cityexpress.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.apply.ChooseCityActivity;
import com.syterio.cityexpress.activity.apply.ChooseVehicleActivity;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageCompressor;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PhotoUtil;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.io.File;
import java.util.Map;

import okhttp3.Call;

/**
 * 申请成为闪递员：真实姓名、身份证号、身份证照片、城市区域和交通工具。
 * applyStatus: 1 未申请, 2 审核中, 3 闪递员, 4 审核拒绝. Only 1 and 4 can submit; 2 and 3 show the
 * application read-only.
 */
public class ApplyDeliverActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 照片在申请参数中的名称：手持身份证照、身份证正面照、身份证背面照
     */
    private static final String[] photoKeys = {"identityCardKeep", "identityCardFront", "identityCardBack"};
    /**
     * Dialog titles and missing-photo messages, in the same order as photoKeys and photoViewIds,
     * so index i means the same photo in all of the photo arrays.
     */
    private static final String[] photoNames = {"手持身份证照", "身份证正面照", "身份证背面照"};
    private static final int[] photoViewIds = {R.id.iv_card_keep, R.id.iv_card_front, R.id.iv_card_back};

    /**
     * Read once from the intent in onCreate. It decides whether the form is editable, which tips
     * text shows, whether saved data is loaded, and whether a successful submit opens
     * MainActivity.
     */
    private int applyStatus;
    private EditText nameEdit;
    private EditText idCardEdit;
    private TextView cityText;
    private TextView vehicleText;
    private View submitButton;
    private ImageView[] photoViews = new ImageView[photoKeys.length];
    /**
     * 本次新选的本地照片，未选为null
     */
    private String[] localPhotos = new String[photoKeys.length];
    /**
     * 上次申请已有的照片；未重选的照片不再上传，也不再提交
     */
    private String[] savedPhotos = new String[photoKeys.length];
    /**
     * 上传后的OSS对象名，提交时作为照片参数
     */
    private String[] uploadedPhotos = new String[photoKeys.length];
    /**
     * Slot of the photo being chosen, set in onClick before the source dialog opens and read by
     * setPhoto when the result returns, so only one slot can be picked at a time.
     */
    private int photoIndex;
    /**
     * File path the camera capture was given; the capture result handler reads this field rather
     * than the returned intent.
     */
    private String tempPhotoPath;

    /**
     * Stays 0 until a city is loaded or chosen; submit treats cityId <= 0 as no city, and apply
     * sends districtId only when it is positive.
     */
    private int cityId;
    private int districtId;
    private String cityName;
    private String districtName;

    /**
     * Kept so onDestroy can cancel pending requests, and so a repeated load or submit cancels the
     * older call first.
     */
    private Call infoCall;
    private Call applyCall;
    private OSSAsyncTask uploadTask;

    /**
     * Values other than 1 and 4 open read-only; a value outside 1 to 4 also gets the default tips
     * text and still triggers loadDeliverInfo.
     */
    public static void start(Activity activity, int applyStatus) {
        Intent intent = new Intent(activity, ApplyDeliverActivity.class);
        intent.putExtra("applyStatus", applyStatus);
        activity.startActivity(intent);
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_deliver);
        // A missing extra counts as 1, a fresh application with nothing to load.
        applyStatus = getIntent().getIntExtra("applyStatus", 1);
        initViews();
        // 已提交过的申请，先显示上次的资料
        if (applyStatus != 1) {
            loadDeliverInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the info fetch, the submit and any OSS upload. The callbacks also check
        // isDestroyedCompat, in case they were already on their way.
        HttpRequest.cancelCall(infoCall);
        HttpRequest.cancelCall(applyCall);
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(this, -1);

        nameEdit = findViewOf(R.id.et_real_name);
        idCardEdit = findViewOf(R.id.et_id_card);
        cityText = findViewOf(R.id.tv_city);
        vehicleText = findViewOf(R.id.tv_vehicle);
        submitButton = findViewOf(R.id.btn_submit);
        for (int i = 0; i < photoViewIds.length; i++) {
            photoViews[i] = findViewOf(photoViewIds[i]);
        }

        TextView tipsText = findViewOf(R.id.tv_apply_tips);
        boolean editable = applyStatus == 1 || applyStatus == 4;
        switch (applyStatus) {
            case 2:
                tipsText.setText("您的申请正在审核中");
                break;
            case 3:
                tipsText.setText("您已通过审核，成为闪递员");
                break;
            case 4:
                tipsText.setText("您的申请未通过审核，请修改后重新提交");
                break;
            default:
                tipsText.setText("请填写以下资料，提交后等待审核");
                break;
        }
        // In read-only mode the text fields are disabled, and the city, vehicle, photo and submit
        // views get no click listener, so none of them reach onClick.
        nameEdit.setEnabled(editable);
        idCardEdit.setEnabled(editable);
        if (editable) {
            cityText.setOnClickListener(this);
            vehicleText.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            for (ImageView photoView : photoViews) {
                photoView.setOnClickListener(this);
            }
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void loadDeliverInfo() {
        HttpRequest.cancelCall(infoCall);
        infoCall = HttpRequest.get(deliverInfoUrl, new ModelCallback<BaseModel<DeliverInfoModel>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<DeliverInfoModel> model) {
                // The response can arrive after the screen is gone, and a null object means there
                // is nothing to prefill.
                if (isDestroyedCompat() || model.object == null) return;
                DeliverInfoModel info = model.object;
                nameEdit.setText(info.realName);
                idCardEdit.setText(info.identityCardNo);
                // A cityId of 0 or less leaves the city unset, so submit still asks the user to
                // choose one.
                if (info.cityId > 0) {
                    setCity(info.city, info.cityId, info.district, info.districtId);
                }
                vehicleText.setText(info.vehicleType);
                // Slots 0 to 2 follow photoKeys: keep, front, back. Only non-blank URLs are
                // loaded, so a blank slot keeps whatever image its view already shows.
                savedPhotos[0] = info.identityCardKeep;
                savedPhotos[1] = info.identityCardFront;
                savedPhotos[2] = info.identityCardBack;
                for (int i = 0; i < photoViews.length; i++) {
                    if (AndroidUtils.isNotBlank(savedPhotos[i])) {
                        ImageLoader.loadImageWithActivity(ApplyDeliverActivity.this, savedPhotos[i], null, photoViews[i]);
                    }
                }
            }

            @Override
            protected void onError(@NonNull String message) {
                if (isDestroyedCompat()) return;
                showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows "city district" with one space between them, or just the city when district is null.
     * Values come either from the saved application or from the chooser result, where a missing
     * code arrives as -1.
     */
    private void setCity(String city, int cityCode, String district, int districtCode) {
        cityName = city;
        cityId = cityCode;
        districtName = district;
        districtId = districtCode;
        cityText.setText(district == null ? city : city + " " + district);
    }

    @Override
    public void onClick(View v) {
        // Back, chooser and submit views are matched by id. Any other id is compared against the
        // three photo view ids, and a match records the slot before opening the source dialog.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_city:
                ChooseCityActivity.start(this);
                break;
            case R.id.tv_vehicle:
                ChooseVehicleActivity.start(this);
                break;
            case R.id.btn_submit:
                submit(v);
                break;
            default:
                for (int i = 0; i < photoViewIds.length; i++) {
                    if (v.getId() == photoViewIds[i]) {
                        photoIndex = i;
                        choosePhoto();
                    }
                }
                break;
        }
    }

    /**
     * 拍照或从相册选择
     */
    private void choosePhoto() {
        // A capture returns its file path at once, which is kept in tempPhotoPath for the result.
        // A gallery pick is resolved later from the result intent.
        new AlertDialog.Builder(this)
                .setTitle(photoNames[photoIndex])
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            tempPhotoPath = PhotoUtil.capturePhoto(ApplyDeliverActivity.this);
                        } else {
                            PhotoUtil.pickImage(ApplyDeliverActivity.this);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing, so the previous photo, city or vehicle stays as it
        // was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 123:
                // 城市区域
                setCity(data.getStringExtra("city_name"), data.getIntExtra("city_code", -1),
                        data.getStringExtra("district_name"), data.getIntExtra("district_code", -1));
                break;
            case 615:
                // 交通工具
                vehicleText.setText(data.getStringExtra("VEHICLE"));
                break;
            case 10:
                // 拍照
                setPhoto(tempPhotoPath);
                break;
            case 9162:
                // 相册
                setPhoto(getPathFromIntent(data));
                break;
            default:
                break;
        }
    }

    private void setPhoto(String path) {
        // A null path, from a failed gallery lookup or an unset tempPhotoPath, leaves the slot's
        // previous choice in place.
        if (path == null) {
            showToast("获取图片失败", Toast.LENGTH_SHORT);
            return;
        }
        localPhotos[photoIndex] = path;
        ImageLoader.loadImageWithActivity(this, path, null, photoViews[photoIndex]);
    }

    /**
     * Resolves a gallery content URI to a file path through the MediaStore DATA column. It returns
     * null when there is no URI, no cursor or no row, and closes the cursor when it gets one.
     */
    private String getPathFromIntent(Intent data) {
        String path = null;
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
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
     * Checks in on-screen order and stops at the first gap: name, ID number, city, vehicle, then
     * each photo slot. A slot passes with either a new local photo or a non-blank saved one.
     */
    private void submit(View v) {
        if (AndroidUtils.isBlank(nameEdit.getText().toString())) {
            nameEdit.setError("请输入真实姓名");
            nameEdit.requestFocus();
            return;
        }
        if (AndroidUtils.isBlank(idCardEdit.getText().toString())) {
            idCardEdit.setError("请输入身份证号码");
            idCardEdit.requestFocus();
            return;
        }
        if (cityId <= 0) {
            showToast("请选择城市区域", Toast.LENGTH_SHORT);
            return;
        }
        if (AndroidUtils.isBlank(vehicleText.getText().toString())) {
            showToast("请选择交通工具", Toast.LENGTH_SHORT);
            return;
        }
        for (int i = 0; i < photoKeys.length; i++) {
            if (localPhotos[i] == null && AndroidUtils.isBlank(savedPhotos[i])) {
                showToast("请上传" + photoNames[i], Toast.LENGTH_SHORT);
                return;
            }
        }
        // Disabling the button blocks a second upload chain while this one runs; every failure
        // path enables it again.
        v.setEnabled(false);
        showLoading(false);
        uploadPhotos(0);
    }

    /**
     * 依次上传新选的照片到OSS，全部完成后提交申请
     */
    private void uploadPhotos(final int index) {
        // Recurses by index. Past the last slot it calls apply, and a slot without a new photo is
        // skipped. Each finished upload schedules the next index on the UI thread, so uploads
        // never overlap and apply runs once at the end. For example, with new photos only in slots
        // 0 and 2, the calls go 0 upload, 1 skip, 2 upload, 3 apply.
        if (isDestroyedCompat()) return;
        if (index >= photoKeys.length) {
            apply();
            return;
        }
        if (localPhotos[index] == null) {
            uploadPhotos(index + 1);
            return;
        }
        File file = new File(localPhotos[index]);
        String name = file.getName();
        // 压缩图片到缓存目录后再上传
        File compressed = ImageCompressor.create(file, new File(getCacheDir(), name)).compress();
        // Keeps the original suffix, so "a.png" gives ".png". A name without a dot, or whose only
        // dot is its first character, gets ".jpg".
        int dot = name.lastIndexOf(".");
        String extra = dot > 0 ? name.substring(dot) : ".jpg";
        // 每个用户每种照片一个对象名，例如 images/identitycardfront/42-identityCardFront.jpg
        final String objectName = "images/" + photoKeys[index].toLowerCase() + "/"
                + UserSession.getUserId() + "-" + photoKeys[index] + extra;
        // Uploads the original file when compression returns null.
        String fileUrl = compressed == null ? file.getAbsolutePath() : compressed.getAbsolutePath();
        // A new OSS client is built for each upload, and the task is kept so onDestroy can cancel
        // it.
        uploadTask = OssClient.uploadFile(OssClient.createOssClient(getApplicationContext()), OssClient.usersImageBucket, objectName, fileUrl,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Written before the hop to the UI thread; apply sends only the slots that
                        // received an object name.
                        uploadedPhotos[index] = objectName;
                        // 上传回调不一定在主线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPhotos(index + 1);
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Either exception can be null, so each is checked before printing.
                        if (clientException != null) {
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            serviceException.printStackTrace();
                        }
                        // The chain stops here. The next tap on submit starts again from slot 0
                        // and uploads every new photo again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyedCompat()) {
                                    hideLoading();
                                    submitButton.setEnabled(true);
                                    showToast("上传图片异常", Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    }
                });
    }

    private void apply() {
        // City, districtId and district are added only when set, and a photo key is added only
        // when a new photo was uploaded for that slot.
        Map<String, String> params = new ArrayMap<>();
        params.put("userId", String.valueOf(UserSession.getUserId()));
        params.put("realName", nameEdit.getText().toString().trim());
        params.put("identityCardNo", idCardEdit.getText().toString().trim());
        params.put("cityId", String.valueOf(cityId));
        if (cityName != null) {
            params.put("city", cityName);
        }
        if (districtId > 0) {
            params.put("districtId", String.valueOf(districtId));
        }
        if (districtName != null) {
            params.put("district", districtName);
        }
        params.put("vehicleType", vehicleText.getText().toString());
        for (int i = 0; i < photoKeys.length; i++) {
            if (uploadedPhotos[i] != null) {
                params.put(photoKeys[i], uploadedPhotos[i]);
            }
        }
        HttpRequest.cancelCall(applyCall);
        applyCall = HttpRequest.getWithParams(applyDeliverUrl, params, new ModelCallback<BaseModel<?>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<?> model) {
                if (isDestroyedCompat()) return;
                hideLoading();
                showToast("提交成功，请等待审核", Toast.LENGTH_SHORT);
                // RESULT_OK reaches a caller that started this screen for a result.
                setResult(RESULT_OK);
                // 注册后进入的申请页面（不是为结果启动的），提交后进入主页面
                if (applyStatus == 1 && getCallingActivity() == null) {
                    startActivity(new Intent(ApplyDeliverActivity.this, MainActivity.class));
                }
                finish();
            }

            @Override
            protected void onError(@NonNull String message) {
                if (isDestroyedCompat()) return;
                hideLoading();
                submitButton.setEnabled(true);
                showToast(message, Toast.LENGTH_SHORT);
            }
        });
    }
}
