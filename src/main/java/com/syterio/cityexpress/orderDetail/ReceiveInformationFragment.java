/*
 * Fragment that shows one order's receiver details and lets the courier sign for it. For orderType
 * 2 it shows a remark and invoice images in place of the receiver name. While the order status is
 * 4, it offers a sign-code request with a countdown, a photo grid fed by camera results, and a
 * confirm button. Confirming gathers the photo files and runs ReceiveInformationFragment$4 on a
 * single-thread executor, which uploads them and calls submitSign with the uploaded keys. Other
 * statuses show the stored signImage list instead. viewAlive gates every callback that touches
 * views, and onDestroyView cancels calls, uploads and the executor.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.PictureGridAdapter;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.lbs.NaviSpeechGuide;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PhotoUtil;
import com.syterio.cityexpress.fragment.BaseFragment;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.view.MGridView;
import com.syterio.cityexpress.widget.ProgressDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;

public class ReceiveInformationFragment extends BaseFragment implements PictureGridAdapter.OnDeleteListener {
    /**
     * Read from the "data" argument in onCreate; left package-visible so the upload job can read
     * orderId.
     */
    ReceiveModel receiveModel;
    private TextView nameText;
    private TextView numberText;
    private TextView addressText;
    private Button confirmButton;
    private TextView getCodeButton;
    private EditText codeInput;
    private PictureGridAdapter pictureAdapter;
    /**
     * Backs the photo grid. While the order can be signed, its last element is a null placeholder
     * used as the add-photo cell, so the real photos are every entry but the last; confirmReceive
     * and onActivityResult depend on this.
     */
    private List<String> pictures;
    private View getCodeLayout;
    private View navigationView;
    private Call signCall, getCodeCall;
    /**
     * Built once on the first code request and reused; it reads the seconds left from
     * getCodeButton's tag.
     */
    private Runnable countdownTask;
    /**
     * Path returned when the camera is launched, read back in onActivityResult to add the photo.
     */
    protected String photoPath;
    /**
     * Built lazily in uploadImages and reused; cancelled when the sign request answers, the upload
     * fails, or the view is destroyed.
     */
    Dialog progressDialog;
    private ExecutorService uploadExecutor;
    /**
     * Last submitted upload job; cancel(true) interrupts its wait on the upload latch.
     */
    private Future<?> uploadFuture;
    /**
     * Filled by the upload job on its worker thread and emptied by cancelUploads, which runs from
     * the main thread and from upload callbacks.
     */
    List<OSSAsyncTask> uploadTasks;
    /**
     * True only between initViews finishing and onDestroyView; callbacks that arrive later skip
     * all view work.
     */
    boolean viewAlive;
    /**
     * From the intent extra "expressOrderType", default 1; the value 2 switches the layout branch
     * and both request endpoints.
     */
    private int orderType;
    private LinearLayout imageLayout;

    // Lets the upload task submit the sign request once all images are uploaded
    static void submitSignFromUpload(ReceiveInformationFragment fragment, String image) {
        // Runs on the upload worker thread, so submitSign and its read of codeInput happen off the
        // main thread.
        fragment.submitSign(image);
    }

    public static ReceiveInformationFragment newInstance(ReceiveModel data) {
        ReceiveInformationFragment fragment = new ReceiveInformationFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("data", data);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches the key written by newInstance; arguments are restored with the fragment, so the
        // model survives recreation.
        receiveModel = getArguments().getParcelable("data");
        pictures = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.sender_information, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // orderType must be known before initViews, which picks its layout branch from it; it
        // stays 1 if the activity is already destroyed.
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            orderType = activity.getIntent().getIntExtra("expressOrderType", 1);
        }
        initViews(view);
        // Set only after every view field exists, so callbacks that check it never see unbound
        // views.
        viewAlive = true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views bindData fills are already found.
        bindData();
    }

    @Override
    public void onDestroyView() {
        // Cleared first so network and upload callbacks arriving during teardown skip view work.
        viewAlive = false;
        if (countdownTask != null)
            getCodeButton.removeCallbacks(countdownTask);
        HttpRequest.cancelCall(signCall);
        HttpRequest.cancelCall(getCodeCall);
        super.onDestroyView();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        cancelUploads();
        // Interrupts an upload job that is still blocked waiting for its uploads.
        if (uploadFuture != null && !uploadFuture.isCancelled())
            uploadFuture.cancel(true);
        // After shutdown, uploadImages builds a new executor if the fragment uploads again.
        if (uploadExecutor != null) uploadExecutor.shutdown();
    }

    private void initViews(View view) {
        TextView textView = (TextView) view.findViewById(R.id.tv_address_type);
        // The two branches bind different fields: imageLayout only for orderType 2 and nameText
        // only otherwise. bindData reads them under the same condition.
        if (orderType == 2) {
            view.findViewById(R.id.rl_name).setVisibility(View.GONE);
            textView.setText("补充信息：");
            imageLayout = (LinearLayout) view.findViewById(R.id.ll_img);
        } else {
            ((TextView) view.findViewById(R.id.tv_type_name)).setText("收件人：");
            nameText = (TextView) view.findViewById(R.id.tv_name);
            textView.setText("收件地址：");
        }
        ((TextView) view.findViewById(R.id.tv_photo_mark)).setText("送货上门，须对物品拍照，最少一张最多四张");
        getCodeLayout = view.findViewById(R.id.ll_get_code);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(28.0f));
        numberText = (TextView) view.findViewById(R.id.tv_number);
        addressText = (TextView) view.findViewById(R.id.tv_address);
        navigationView = view.findViewById(R.id.tv_navigation);
        if (orderType != 2)
            navigationView.setOnClickListener(clickListener);
        else
            navigationView.setVisibility(View.GONE);
        view.findViewById(R.id.img_chat).setOnClickListener(clickListener);
        view.findViewById(R.id.img_call).setOnClickListener(clickListener);
        getCodeButton = (TextView) view.findViewById(R.id.tb_get_code);
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(28.0f));
        getCodeButton.setOnClickListener(clickListener);
        final View codeArea = view.findViewById(R.id.ll_code);
        LinearLayout.LayoutParams codeAreaLP = (LinearLayout.LayoutParams) codeArea.getLayoutParams();
        codeAreaLP.leftMargin = codeAreaLP.rightMargin = AndroidUtils.toScaledPx(65.5f);
        codeArea.setLayoutParams(codeAreaLP);
        codeArea.requestLayout();
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(clickListener);
        MGridView mGridView = (MGridView) view.findViewById(R.id.gv_picture);
        pictureAdapter = new PictureGridAdapter(this, pictures);
        // With maxCount 3, the add cell still works at position 3, so up to four photos can be
        // taken (see the check below).
        pictureAdapter.maxCount = 3;
        mGridView.setAdapter(pictureAdapter);
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private boolean capturing;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("test_position", "position=" + position);
                ArrayList<String> photoList;
                // When editable, every entry is a real image, so the whole list goes to the viewer
                // at the tapped position.
                if (pictureAdapter.editable) {
                    photoList = new ArrayList<>(pictures);
                } else {
                    // The last cell is the placeholder. With three photos it sits at position 3,
                    // and 3 > 3 is false, so a fourth capture is allowed. With four photos it sits
                    // at 4 and taps are ignored.
                    if (position == pictures.size() - 1) {
                        if (receiveModel != null && receiveModel.status != 4) {
                            showToast("该订单当前状态不可编辑:" + receiveModel.status, Toast.LENGTH_SHORT);
                            return;
                        } else if (position > pictureAdapter.maxCount) {
                            return;
                        }
                        if (capturing) {
                            showToast("操作太频繁", Toast.LENGTH_SHORT);
                            return;
                        }
                        // The flag is set only while capturePhotoFromFragment runs; it returns the
                        // file path that onActivityResult later adds.
                        capturing = true;
                        photoPath = PhotoUtil.capturePhotoFromFragment(ReceiveInformationFragment.this);
                        capturing = false;
                        return;
                    } else {
                        photoList = new ArrayList<>(pictures);
                        // Drops the null placeholder so the viewer gets only real photos;
                        // positions before it index the same images.
                        photoList.remove(photoList.size() - 1);
                    }
                }
                PhotoActivity.start(activity, photoList, position);
            }
        });
        getCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDelete(int position) {
        // Removal is allowed only while the order is still open for signing (status 4).
        if (receiveModel != null && receiveModel.status == 4) {
            pictures.remove(position);
            pictureAdapter.notifyDataSetChanged();
        } else
            showToast("已签收，不可编辑", Toast.LENGTH_SHORT);
    }

    private void bindData() {
        if (receiveModel == null) {
            showToast("获取数据失败", Toast.LENGTH_SHORT);
            return;
        }
        if (orderType == 2) {
            if (receiveModel.receiveRemark == null)
                addressText.setText("");
            else {
                addressText.setText(receiveModel.receiveRemark);
            }
            // At most the first two invoice images are shown. Each view carries the full list and
            // its own index as tags, so one shared listener can open the viewer at the right
            // image.
            if (receiveModel.receiveInvoiceImages != null && receiveModel.receiveInvoiceImages.length > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                final ArrayList photoList = new ArrayList<>(Arrays.asList(receiveModel.receiveInvoiceImages));
                final ImageView imgView1 = (ImageView) imageLayout.getChildAt(0);
                int itemSize = AndroidUtils.dpToPx(activity, 92.0f);
                RequestOptions options = new RequestOptions().error(R.drawable.icon_img2).placeholder(R.drawable.uni_loading_circle_pic).override(itemSize).centerCrop();
                ImageLoader.loadImageWithFragment(this, receiveModel.receiveInvoiceImages[0], options, imgView1);
                imgView1.setTag(R.id.tv_type, photoList);
                imgView1.setTag(R.id.ll_img, 0);
                final View.OnClickListener imgClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag(R.id.tv_type);
                        if (tag instanceof ArrayList) {
                            ArrayList list = (ArrayList) tag;
                            int position = -1;
                            Object tag2 = v.getTag(R.id.ll_img);
                            // Without an Integer index tag, the tap is ignored rather than opening
                            // at -1.
                            if (tag2 instanceof Integer) {
                                position = (int) tag2;
                                PhotoActivity.start(activity, list, position);
                            }
                        }
                    }
                };
                imgView1.setOnClickListener(imgClickListener);
                if (receiveModel.receiveInvoiceImages.length > 1) {
                    final ImageView imgView2 = (ImageView) imageLayout.getChildAt(1);
                    ImageLoader.loadImageWithFragment(this, receiveModel.receiveInvoiceImages[1], options, imgView2);
                    imgView2.setTag(R.id.tv_type, photoList);
                    imgView2.setTag(R.id.ll_img, 1);
                    imgView2.setOnClickListener(imgClickListener);
                }
            }
        } else {
            if (receiveModel.receiverName == null)
                nameText.setText("");
            else {
                nameText.setText(receiveModel.receiverName);
            }
            if (receiveModel.receiverAddress == null) {
                addressText.setText("");
            } else {
                addressText.setText(receiveModel.receiverAddress);
            }
        }
        if (receiveModel.receiverMobile == null)
            numberText.setText("");
        else {
            numberText.setText(receiveModel.receiverMobile);
        }
        // Any status but 4 hides the code and confirm controls and shows the stored sign images.
        if (receiveModel.status != 4) {
            getCodeLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            pictureAdapter.editable = true;
            getCodeLayout.setVisibility(View.GONE);
            pictures.clear();
            if (AndroidUtils.isNotBlank(receiveModel.signImage)) {
                // Stored images are comma-separated, so "a,b" gives two entries. A value made only
                // of commas, such as ",", splits to an empty array, and then the raw value is
                // added as one entry.
                String[] images = receiveModel.signImage.split(",");
                if (images.length > 0)
                    pictures.addAll(Arrays.asList(images));
                else
                    pictures.add(receiveModel.signImage);
                pictureAdapter.notifyDataSetChanged();
            }
        } else {
            getCodeLayout.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);

            pictureAdapter.editable = false;
            getCodeLayout.setVisibility(View.VISIBLE);
            if (orderType != 2)
                navigationView.setVisibility(View.VISIBLE);
            pictures.clear();
            // A lone null placeholder shows just the add-photo cell, ready for the first capture.
            pictures.add(null);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tb_get_code:
                    if (receiveModel != null) {
                        // The button tag holds the seconds left. Each tick subtracts one and
                        // reposts itself after 1000 ms while the count is above zero. So 60 shows
                        // 59 after the first second, and at 0 the label resets and the button is
                        // enabled again.
                        getCodeButton.setText("重新获取（60）");
                        getCodeButton.setTag(60);
                        getCodeButton.setEnabled(false);
                        // Created once; onDestroyView removes any pending post of it.
                        if (countdownTask == null)
                            countdownTask = new Runnable() {
                                @Override
                                public void run() {
                                    int seconds = (int) getCodeButton.getTag();
                                    seconds--;
                                    if (seconds > 0) {
                                        getCodeButton.setText("重新获取（" + seconds + "）");
                                        getCodeButton.postDelayed(this, 1000);
                                        getCodeButton.setTag(seconds);
                                    } else {
                                        getCodeButton.setText("重新获取");
                                        getCodeButton.setEnabled(true);
                                    }
                                }
                            };
                        getCodeButton.postDelayed(countdownTask, 1000);
                        Map<String, String> param = new ArrayMap<>(2);
                        param.put("orderId", String.valueOf(receiveModel.orderId));
                        // Cancels an earlier code request before its reference is replaced.
                        HttpRequest.cancelCall(getCodeCall);
                        // orderType 2 asks the quick endpoint for the code.
                        String url = orderType == 2 ? ApiUrls.quickRepeatSignCodeUrl : ApiUrls.repeatSignCodeUrl;
                        getCodeCall = HttpRequest.getWithParams(url, param, new ModelCallback<BaseModel<?>>() {
                            @Override
                            protected void onSuccess(@NonNull BaseModel<?> model) {
                                if (viewAlive) {
                                    showToast("签收码已下发，请注意查收", Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            protected void onError(@NonNull String error) {
                                if (viewAlive)
                                    showToast(error, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    break;
                case R.id.btn_confirm:
                    confirmReceive();
                    break;
                case R.id.img_chat:
                    if (receiveModel != null && !AndroidUtils.isBlank(receiveModel.receiverMobile)) {
                        // Opens an SMS composer to the receiver with a greeting prefilled; a
                        // launch failure shows a toast.
                        Uri uri = Uri.parse("smsto:" + receiveModel.receiverMobile);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("sms_body", "你好：");
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("没有获取发短信权限", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.img_call:
                    if (receiveModel != null && !AndroidUtils.isBlank(receiveModel.receiverMobile)) {
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse("tel:" + receiveModel.receiverMobile));
                        // NEW_TASK lets the dialer start in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("没有获取拨电话权限", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.tv_navigation:
                    if (receiveModel != null && receiveModel.receiverLatitude != null && receiveModel.receiverLongitude != null) {
                        float lat, lon;
                        try {
                            // Coordinates arrive as strings; an unparsable value shows a toast and
                            // stops before navigation starts.
                            lat = Float.parseFloat(receiveModel.receiverLatitude);
                            lon = Float.parseFloat(receiveModel.receiverLongitude);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Toast.makeText(v.getContext(), "收件人经纬度有误，导航失败!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        NaviSpeechGuide.create(activity)
                                .setEndPoint(lat, lon)
                                .setEndName(receiveModel.receiverAddress)
                                .launchNavi();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result (-1 is RESULT_OK) for request code 10 adds a photo.
        if (resultCode != -1 || requestCode != 10)
            return;

        Log.i("Test_picture_path", "photo_path=" + photoPath);
        if (AndroidUtils.isBlank(photoPath))
            showToast("拍照失败", Toast.LENGTH_SHORT);
        else {
            // Replaces the trailing placeholder: [p0, null] becomes [p0, p1, null], so the add
            // cell stays last.
            if (pictures.size() > 0)
                pictures.remove(pictures.size() - 1);
            pictures.add(photoPath);
            pictures.add(null);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels every running upload and drops the list, so the next upload job starts a fresh one.
     */
    final void cancelUploads() {
        if (uploadTasks != null) {
            for (OSSAsyncTask task : uploadTasks) {
                task.cancel();
            }
            uploadTasks.clear();
            uploadTasks = null;
        }
    }

    private void uploadImages(List<File> files) {
        Activity activity = getActivity();
        // Returns without a dialog or upload when the activity or view is gone.
        if (AndroidUtils.isActivityDestroyed(activity) || !viewAlive) return;
        File cacheDir = activity.getCacheDir();
        if (progressDialog == null) {
            progressDialog = ProgressDialogs.newBuilder(activity)
                    .setTitle("正在上传签收图片，请稍等...")
                    .setIconRes(R.mipmap.ic_launcher)
                    .build();
        }
        progressDialog.show();
        // A shut-down executor from an earlier teardown is replaced, since it would refuse new
        // jobs.
        if (uploadExecutor == null || uploadExecutor.isShutdown())
            uploadExecutor = Executors.newSingleThreadExecutor();
        // Interrupts an earlier job still waiting on its uploads before the new one starts.
        if (uploadFuture != null && !uploadFuture.isCancelled())
            uploadFuture.cancel(true);
        // The cache directory is passed in so the job can write compressed copies there.
        uploadFuture = uploadExecutor.submit(new ReceiveInformationFragment$4(this, files, cacheDir));
    }

    private void confirmReceive() {
        // An empty code is shown as an error on the field and nothing is uploaded.
        if (codeInput.getText().toString().length() < 1) {
            codeInput.setError("请输入验证码");
            codeInput.requestFocus();
            return;
        }
        int imageSize = pictures.size();
        // A size of 1 or less means only the placeholder (or nothing) is present, so no photo was
        // taken.
        if (imageSize <= 1) {
            showToast("签收必须对物品拍照", Toast.LENGTH_SHORT);
            return;
        }
        List<File> files = new ArrayList<>();
        // Skips the trailing placeholder: [p0, p1, null] has size 3, so indices 0 and 1 are read.
        // Paths missing on disk are dropped silently, so the list can end up empty.
        for (int i = 0; i < imageSize - 1; i++) {
            String path = pictures.get(i);
            File file = new File(path);
            if (file.exists() && file.isFile())
                files.add(file);
        }
        uploadImages(files);
    }

    /**
     * Sends the sign request. signImage is included only when non-null and recevierCode only when
     * entered, and the endpoint depends on orderType.
     */
    private void submitSign(String image) {
        if (receiveModel != null && viewAlive) {
            Map<String, String> params = new ArrayMap<>(4);
            if (image != null)
                params.put("signImage", image);
            params.put("orderId", String.valueOf(receiveModel.orderId));
            String code = codeInput.getText().toString();
            if (code.length() > 0)
                params.put("recevierCode", code);
            // Cancels a previous sign call before its reference is replaced.
            HttpRequest.cancelCall(signCall);
            signCall = HttpRequest.getWithParams(orderType == 2 ? quickSignOrderUrl : signOrderUrl, params, new ModelCallback<BaseModel<?>>() {
                @Override
                protected void onSuccess(@NonNull BaseModel<?> model) {
                    if (viewAlive) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();
                        showToast("签收成功", Toast.LENGTH_SHORT);
                        // Marks the order signed (status 5) locally before the screen refreshes or
                        // closes.
                        if (receiveModel != null) receiveModel.status = 5;
                        Activity ac = getActivity();
                        try {
                            // Inside the order detail screen, the detail is reloaded; any other
                            // host gets RESULT_OK and finishes. An exception from a detached
                            // fragment's null activity is caught and logged.
                            if (ac instanceof OrderDetailActivity) {
                                ((OrderDetailActivity) ac).loadOrderDetail();
                            } else {
                                ac.setResult(Activity.RESULT_OK);
                                ac.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected void onError(@NonNull String error) {
                    if (viewAlive) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.cancel();
                        showToast(error, Toast.LENGTH_SHORT);
                    }
                }
            });
        } else
            showToast("界面已销毁，无法获取订单id", Toast.LENGTH_SHORT);
    }
}
