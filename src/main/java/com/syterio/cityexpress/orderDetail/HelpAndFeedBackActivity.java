/*
 * Collects feedback either about an order or, when orderStatus is 1, without one. The user picks a
 * reason from a list fetched from the server, adds an optional remark of up to 200 characters and
 * a phone number, and can attach camera photos. On submit, orderStatus selects the request fields,
 * OSS bucket, object-key prefix and target URL. Photos are compressed and uploaded on a single
 * background thread, where a latch waits for every OSS upload before the feedback is posted with
 * the uploaded keys. pictureList always ends with a null add-photo slot, and uploadTasks is shared
 * between threads under the activity's monitor.
 */
package com.syterio.cityexpress.orderDetail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.adapter.PictureGridAdapter;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.FeedBackResonModel;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageCompressor;
import com.syterio.cityexpress.util.PhoneUtils;
import com.syterio.cityexpress.util.PhotoUtil;
import com.syterio.cityexpress.view.MGridView;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.ProgressDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class HelpAndFeedBackActivity extends BaseActivity implements PictureGridAdapter.OnDeleteListener {

    /**
     * Opens the screen only for order statuses 3, 4, 5 and 6, and any other status shows a toast
     * instead. The destroyed-activity check returns before anything starts, and the phone number
     * comes from the current session.
     */
    public static void launchForOrder(final Activity activity, final int orderId, final int orderStatus) {
        if (AndroidUtils.isActivityDestroyed(activity)) return;
        if (orderStatus == 3 || orderStatus == 4 || orderStatus == 5 || orderStatus == 6) {
            Intent intent = new Intent(activity, HelpAndFeedBackActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderStatus", orderStatus);
            intent.putExtra("mobile", UserSession.getMobile());
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "该订单不支持反馈", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 无订单号的意见反馈
     */
    public static void launchWithMobile(final Activity activity, final String mobile) {
        // Status 1 marks feedback without an order. No orderId is put, so onCreate reads 0, and a
        // null mobile falls back to the session's number.
        Intent intent = new Intent(activity, HelpAndFeedBackActivity.class);
        intent.putExtra("orderStatus", 1);
        intent.putExtra("mobile", mobile == null ? UserSession.getMobile() : mobile);
        activity.startActivity(intent);
    }

    private RadioGroup reasonGroup;
    private View submitButton;
    private EditText phoneInput;
    private EditText reasonInput;
    private PictureGridAdapter pictureAdapter;
    private List<String> pictureList = new ArrayList<>();
    /**
     * Shared by the header back button, the reason group and the submit button. A click on the
     * reason group itself reloads the reason list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_btn:
                    finish();
                    return;
                case R.id.rg_feedback_reson:
                    loadFeedbackReasons();
                    break;
                case R.id.btn_sure:
                    submitFeedback();
                    break;
            }
        }
    };

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private int orderId;
    private int orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        // Both extras default to 0 when absent. For example, launchWithMobile sends no orderId.
        orderId = getIntent().getIntExtra("orderId", 0);
        orderStatus = getIntent().getIntExtra("orderStatus", 0);
        initViews();
        // Reasons are loaded after initViews because the request callback fills reasonGroup, which
        // initViews assigns.
        loadFeedbackReasons();
    }

    @SuppressWarnings("ConstantConditions")
    protected void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(clickListener, -1);

        reasonGroup = (RadioGroup) findViewOf(R.id.rg_feedback_reson);
        reasonGroup.setOnClickListener(clickListener);

        submitButton = findViewOf(R.id.btn_sure);
        submitButton.setOnClickListener(clickListener);

        phoneInput = (EditText) findViewOf(R.id.et_phone);

        reasonInput = (EditText) findViewOf(R.id.et_resion);
        reasonInput.addTextChangedListener(new TextWatcher() {
            private TextView countView = (TextView) findViewOf(R.id.tv_text_count);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                int len = content.length();
                // Past 200 characters the text is cut back to the first 200. setText fires this
                // watcher again with length 200, which then sets the counter to 200/200, so the
                // counter never shows more than the limit.
                if (len > 200) {
                    reasonInput.setText(content.substring(0, 200));
                    showToast("字符超过最大限制", Toast.LENGTH_SHORT);
                } else {
                    countView.setText(String.valueOf(len) + "/200");
                }
            }
        });

        MGridView pictureView = (MGridView) findViewOf(R.id.gv_picture);
        // The null element is the add-photo slot and every other entry is a file path.
        // onActivityResult keeps the null as the last element.
        pictureList.add(null);
        pictureAdapter = new PictureGridAdapter(this, pictureList);
        pictureAdapter.maxCount = 3;
        pictureView.setAdapter(pictureAdapter);
        pictureView.setSelector(new ColorDrawable(0));// 隐藏listview中的item点击事件效果
        pictureView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private boolean clicking;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("test_position", "position=" + String.valueOf(position));
                int size = pictureList.size();
                // Only the final cell, the null slot, reacts. Taps on existing photos are ignored
                // here.
                if (position == size - 1) {//添加图片
                    // While the adapter's editable flag is set, capture is refused with a toast.
                    if (pictureAdapter.editable) {
                        showToast("已提交，不可编辑", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (position <= pictureAdapter.maxCount) {
                        if (!clicking) {
                            clicking = true;
                            // The returned path is kept in photoPath so onActivityResult can add
                            // it once the camera returns.
                            photoPath = PhotoUtil.capturePhoto(HelpAndFeedBackActivity.this);
                            clicking = false;
                        } else {
                            showToast("操作太频繁", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });

        // Prefills the phone field from the launching extra only when it is not blank.
        String extraMobile = getIntent().getStringExtra("mobile");
        if (AndroidUtils.isNotBlank(extraMobile)) {
            phoneInput.setText(extraMobile);
        }
    }

    /**
     * 删除指定位置的图片
     */
    @Override
    public void onDelete(int position) {
        // Removes the path from the same list the adapter displays, so the refresh that follows
        // redraws the grid from it.
        pictureList.remove(position);
        pictureAdapter.notifyDataSetChanged();
    }

    protected String photoPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 10 is handled, and a blank photoPath counts
        // as a failed capture.
        if (resultCode == RESULT_OK) {//拍照
            if (requestCode == 10) {
                Log.i("Test_picture_path", String.valueOf(photoPath));
                if (AndroidUtils.isBlank(photoPath)) {
                    showToast("拍照失败", Toast.LENGTH_SHORT);
                } else {
                    // Pops the trailing null, appends the photo, then re-adds null so the add slot
                    // stays last. For example, [a, null] becomes [a, b, null].
                    if (!pictureList.isEmpty()) {
                        pictureList.remove(pictureList.size() - 1);
                    }
                    pictureList.add(photoPath);
                    pictureList.add(null);
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private Call feedbackReasonCall;
    private Call submitCall;

    @Override
    protected void onDestroy() {
        // Cancels both pending HTTP calls, closes the progress dialog, cancels the OSS tasks,
        // interrupts the upload job and shuts the executor down.
        HttpRequest.cancelCall(feedbackReasonCall);
        HttpRequest.cancelCall(submitCall);
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        cancelUploads();
        if (uploadFuture != null && !uploadFuture.isCancelled()) uploadFuture.cancel(true);
        if (uploadExecutor != null) uploadExecutor.shutdown();
    }

    private View.OnClickListener reasonClickListener;

    private void loadFeedbackReasons() {
        // The group is disabled and emptied before the request and is re-enabled in either
        // callback.
        reasonGroup.setEnabled(false);
        reasonGroup.removeAllViews();
        Map<String, String> params = new ArrayMap<>(3);
        params.put("type", "2");
        params.put("orderStatus", String.valueOf(orderStatus));
        // Cancelling the previous call means only the latest response fills the group, so repeated
        // reloads do not stack duplicate buttons.
        HttpRequest.cancelCall(feedbackReasonCall);
        feedbackReasonCall = HttpRequest.getWithParams(reasonListUrl, params,
                new ModelCallback<ListItemModel<FeedBackResonModel>>() {
                    @Override
                    protected void onSuccess(@NonNull ListItemModel<FeedBackResonModel> model) {
                        // Results are applied only while isDestroyedCompat() returns false; otherwise the
                        // response is dropped.
                        if (isDestroyedCompat()) return;
                        reasonGroup.setEnabled(true);
                        if (model.object == null || model.object.isEmpty()) return;
                        Context ctx = reasonGroup.getContext();
                        // i is a one-shot flag. It starts at 1 so the first non-null reason gets
                        // checked, then drops to 0.
                        int i = 1;
                        // -1 is MATCH_PARENT width, and each divider is 1dp tall.
                        RadioGroup.LayoutParams lineParams = new RadioGroup.LayoutParams(-1,
                                AndroidUtils.dpToPx(ctx, 1f));
                        RadioButton radioButton;
                        LayoutInflater inflater = LayoutInflater.from(ctx);
                        // Built once and reused by every button. It checks the clicked button and
                        // unchecks every other RadioButton child, skipping the divider Views
                        // between them.
                        if (reasonClickListener == null) {
                            reasonClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int childCount = reasonGroup.getChildCount();
                                    for (int i = 0; i < childCount; ++i) {
                                        View view = reasonGroup.getChildAt(i);
                                        if (view instanceof RadioButton) {
                                            RadioButton radioButton = (RadioButton) view;
                                            radioButton.setChecked(radioButton == v);
                                        }
                                    }
                                }
                            };
                        }
                        for (FeedBackResonModel item : model.object) {
                            // An entry with a null reason gets neither a button nor a divider.
                            if (item.reason == null) continue;
                            radioButton = (RadioButton) inflater
                                    .inflate(R.layout.view_feedback_reson, reasonGroup, false);
                            radioButton.setText(item.reason);
                            if (i == 1) {
                                i = 0;
                                radioButton.setChecked(true);
                            }
                            radioButton.setOnClickListener(reasonClickListener);
                            // Children alternate button then divider, which is why every loop over
                            // the group tests instanceof RadioButton.
                            reasonGroup.addView(radioButton);
                            View line = new View(ctx);
                            line.setLayoutParams(lineParams);
                            line.setBackgroundColor(Color.parseColor("#F5F5F5"));
                            reasonGroup.addView(line);
                        }
                    }

                    @Override
                    protected void onError(@NonNull String error) {
                        // Same isDestroyedCompat() rule as in onSuccess.
                        if (isDestroyedCompat()) return;
                        reasonGroup.setEnabled(true);
                        showToast(error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Returns the text of the first checked RadioButton, or null when none is checked, for
     * instance after an empty or failed load. On null, submitFeedback asks the user to choose a
     * reason and sends nothing.
     */
    private String getSelectedReason() {
        int childCount = reasonGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = reasonGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.isChecked()) {
                    return radioButton.getText().toString();
                }
            }
        }
        return null;
    }

    private void submitFeedback() {
        String feedbackReason = getSelectedReason();
        if (AndroidUtils.isBlank(feedbackReason)) {
            showToast("请选择反馈原因", Toast.LENGTH_SHORT);
        } else {
            Map<String, String> map = new ArrayMap<>(8);
            String bucket;
            String imagePath;
            // In the no-order case a valid mobile number is required and sent as contact, with the
            // remark under content. Photos go under images/feedback/ in the users' bucket.
            if (orderStatus == 1) {
                String mobile = phoneInput.getText().toString();
                if (!PhoneUtils.isMobileNumber(mobile)) {
                    phoneInput.setError("联系方式为手机号");
                    phoneInput.requestFocus();
                    return;
                }
                map.put("reason", feedbackReason);
                map.put("contactType", "1");
                map.put("contact", mobile);
                String remark = reasonInput.getText().toString();
                if (AndroidUtils.isNotBlank(remark)) {
                    map.put("content", remark);
                }
                imagePath = "images/feedback/";
                bucket = OssClient.usersImageBucket;
            } else {
                // In the order case the remark goes under remark, and the phone is optional but
                // must be a valid mobile when given. Photos go under
                // images/orderfeedback/<orderId>/ in the orders' bucket.
                map.put("orderId", String.valueOf(orderId));
                map.put("feedbackReason", feedbackReason);
                map.put("feedbackOrderStatus", String.valueOf(orderStatus));
                String remark = reasonInput.getText().toString();
                if (AndroidUtils.isNotBlank(remark)) {
                    map.put("remark", remark);
                }
                map.put("feedbackUserType", "2");
                String mobile = phoneInput.getText().toString();
                if (AndroidUtils.isNotBlank(mobile)) {
                    if (PhoneUtils.isMobileNumber(mobile)) {
                        map.put("mobile", mobile);
                    } else {
                        phoneInput.setError("手机号码不合法");
                        phoneInput.requestFocus();
                        return;
                    }
                }
                imagePath = "images/orderfeedback/" + orderId + File.separator;
                bucket = OssClient.ordersImageBucket;
            }

            // The button is disabled only after validation passes. onUploadFailed or either
            // postFeedback callback enables it again.
            submitButton.setEnabled(false);

            int size = pictureList.size();
            // size > 1 means at least one photo besides the trailing null slot, which the loop
            // bound size - 1 skips. Paths whose file no longer exists are dropped without notice.
            if (size > 1) {
                List<File> uploads = new ArrayList<>();
                for (int i = 0; i < size - 1; ++i) {
                    String path = pictureList.get(i);
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        uploads.add(file);
                    }
                }
                uploadImages(uploads, bucket, imagePath, map);
            } else {
                postFeedback(map);
            }
        }
    }

    /**
     * Holds the OSS tasks of the current upload. It is read and replaced under the activity's
     * monitor and set to null once cancelled.
     */
    private List<OSSAsyncTask> uploadTasks;

    /**
     * Synchronized on the activity, the same monitor the upload loop takes when adding tasks. A
     * task added after cancellation therefore finds uploadTasks null and is cancelled at once.
     */
    private synchronized void cancelUploads() {
        if (uploadTasks != null) {
            for (OSSAsyncTask task : uploadTasks) {
                task.cancel();
            }
            uploadTasks.clear();
            uploadTasks = null;
        }
    }

    /**
     * Called from the background thread, so the dialog, button and toast changes are posted to the
     * UI thread.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                }
                showToast("图片上传失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private Future<?> uploadFuture;

    private Dialog progressDialog;
    /**
     * A single thread, so a new upload job starts only after the previous one finishes or stops on
     * interruption.
     */
    private ExecutorService uploadExecutor;

    /**
     * 上传图片到阿里云oss平台上，全部完成后提交反馈
     *
     * @param imageFiles 上传本地图片地址集合
     * @param bucket     存储空间
     * @param imagePath  图片上传阿里云后的文件路径关键字
     * @param params     提交反馈接口所要用的参数集合
     */
    private void uploadImages(final List<File> imageFiles, final String bucket,
                              final String imagePath, final Map<String, String> params) {
        // The dialog is built once and reused for later submissions.
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialogs.newBuilder(this)
                    .setTitle("正在上传图片，请稍等...")
                    .setIconRes(R.mipmap.ic_launcher)
                    .build();
        }
        this.progressDialog.show();

        if (uploadExecutor == null) {
            uploadExecutor = Executors.newSingleThreadExecutor();
        }
        // A previous upload job that is still queued or running is cancelled with interruption
        // before the new one is submitted.
        if (uploadFuture != null && !uploadFuture.isCancelled()) {
            uploadFuture.cancel(true);
        }
        uploadFuture = uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                //文件名前缀
                String objectKeyPrefix = imagePath + UserSession.getUserId() + "-";

                //真正上传的文件对象
                Map<String, String> uploads = new ArrayMap<>();
                // Keys are prefix + userId + "-" + current millis + "-" + index + extension. For
                // example, the first file for order 42 by user 7 becomes
                // images/orderfeedback/42/7-T-0.png, where T is the millis; the index keeps keys
                // distinct within one millisecond.
                for (int i = 0, size = imageFiles.size(); i < size; ++i) {
                    File file = imageFiles.get(i);
                    String name = file.getName();
                    int pos = name.lastIndexOf(".");
                    // Because pos must be greater than 0, "a.png" gives ".png", while a name with
                    // no dot or only a leading one, such as ".tmp", gets ".jpg".
                    String ext = pos > 0 ? name.substring(pos) : ".jpg";

                    // The compressed copy goes into the cache directory under the same name. When
                    // compress returns null, the original file is uploaded.
                    ImageCompressor compressor = ImageCompressor.create(file, new File(getCacheDir(), name));
                    File compressFile = compressor.compress();
                    if (compressFile != null) {
                        file = compressFile;
                    }
                    uploads.put(objectKeyPrefix + System.currentTimeMillis() + "-" + i + ext, file.getAbsolutePath());
                }
                // Stops before the OSS client is created whenever isDestroyedCompat() returns true, as in
                // the other callbacks.
                if (isDestroyedCompat()) return;

                OSS oss = OssClient.createOssClient(getApplicationContext());

                // Cancels any tasks left from an earlier submission before a fresh list starts.
                cancelUploads();

                // The latch below starts at the number of keys. Each success counts it down once,
                // and any failure drains it to zero, so await returns after all uploads succeed or
                // at the first failure, with isAllUploadSuccess telling which. With no files the
                // count is 0, so await returns at once and an empty imageUrl is posted.
                uploadTasks = new ArrayList<>();

                //所有文件上传完成标志对象
                final CountDownLatch mLatch = new CountDownLatch(uploads.size());
                //是否所有文件都上传成功
                final AtomicBoolean isAllUploadSuccess = new AtomicBoolean(true);

                StringBuilder sb = new StringBuilder();
                //循环开始上传
                for (Map.Entry<String, String> entry : uploads.entrySet()) {
                    // Joins the keys with commas for imageUrl in the map's iteration order.
                    // ArrayMap keeps keys by hash, so this order may differ from the capture
                    // order.
                    if (sb.length() > 0) {
                        sb.append(",").append(entry.getKey());
                    } else {
                        sb.append(entry.getKey());
                    }
                    OSSAsyncTask task = OssClient.uploadFile(oss, bucket, entry.getKey(),
                            entry.getValue(), new OSSCompletedCallback() {

                                @Override
                                public void onFailure(OSSRequest request, ClientException clientExcepion,
                                                      ServiceException serviceException) {
                                    PutObjectRequest req = (PutObjectRequest) request;
                                    handlePutFailure(req, clientExcepion, serviceException);
                                }

                                @Override
                                public void onSuccess(OSSRequest request, OSSResult result) {
                                    PutObjectRequest req = (PutObjectRequest) request;
                                    PutObjectResult res = (PutObjectResult) result;
                                    handlePutSuccess(req, res);
                                }

                                public void handlePutSuccess(PutObjectRequest request, PutObjectResult result) {
                                    mLatch.countDown();
                                }

                                public void handlePutFailure(PutObjectRequest request, ClientException clientExcepion,
                                                             ServiceException serviceException) {
                                    if (clientExcepion != null) {
                                        clientExcepion.printStackTrace();
                                    }
                                    if (serviceException != null) {
                                        serviceException.printStackTrace();
                                    }
                                    // A failure cancels the remaining tasks and counts the latch
                                    // down to zero so the waiting thread wakes. Locking on mLatch
                                    // keeps two concurrent failures from draining it together.
                                    isAllUploadSuccess.getAndSet(false);
                                    synchronized (mLatch) {
                                        cancelUploads();
                                        while (mLatch.getCount() > 0) {
                                            mLatch.countDown();
                                            LogUtil.error("receiveInvoice", ">>>>未完成任务=|||");
                                        }
                                    }
                                }
                            });
                    // A null task means the upload never started. The flag then makes the check
                    // after the loop report failure without waiting on the latch.
                    if (task == null) {
                        isAllUploadSuccess.getAndSet(false);
                    } else {
                        synchronized (HelpAndFeedBackActivity.this) {
                            // uploadTasks is null if a failure callback or onDestroy has already
                            // cancelled the batch, so the new task is cancelled immediately.
                            if (uploadTasks != null) {
                                uploadTasks.add(task);
                            } else {
                                task.cancel();
                            }
                        }
                    }
                }

                // Checked once before waiting, to catch uploads that failed to start or failed
                // while the loop ran.
                if (!isAllUploadSuccess.get()) {
                    onUploadFailed();
                } else {
                    // imageUrl is put before waiting, but the feedback is posted only after every
                    // upload succeeded.
                    params.put("imageUrl", sb.toString());

                    //等待所有文件上传完成
                    try {
                        mLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Interruption, from a newer submission or onDestroy cancelling the
                        // future, abandons this job without posting.
                        return;
                    }
                    // Re-checked after waiting because the screen may have closed during the
                    // uploads and a failure may have drained the latch.
                    if (isDestroyedCompat()) return;
                    if (!isAllUploadSuccess.get()) {
                        onUploadFailed();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                    });
                    postFeedback(params);
                }
            }
        });
    }

    /**
     * 提交反馈内容
     */
    private void postFeedback(Map<String, String> params) {
        // Status 1 posts to saveFeedbackUrl and any other status to receiveFeedbackUrl. The params
        // must be the set that submitFeedback built for the same status.
        String url = orderStatus == 1 ? saveFeedbackUrl : receiveFeedbackUrl;
        // Cancels a still-pending submit so only one submission request is in flight.
        HttpRequest.cancelCall(submitCall);
        submitCall = HttpRequest.getWithParams(url, params, new ModelCallback<BaseModel<?>>() {
            @Override
            protected void onSuccess(@NonNull BaseModel<?> model) {
                // As with the reason list, the result is handled only while isDestroyedCompat() returns
                // false. On success the screen closes.
                if (!isDestroyedCompat()) {
                    if (submitButton != null) {
                        submitButton.setEnabled(true);
                    }
                    showToast("反馈成功", Toast.LENGTH_SHORT);
                    LogUtil.error("submit", model.message);
                    finish();
                }
            }

            @Override
            protected void onError(@NonNull String error) {
                if (!isDestroyedCompat()) {
                    if (submitButton != null) {
                        submitButton.setEnabled(true);
                    }
                    showToast(error, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
