/*
 * Shows a sender's contact details for a pickup order and, while the order is in status 3, lets
 * the courier photograph the goods and confirm pickup. The photo paths live in pictures, which the
 * grid adapter renders; in the editable state the list ends with a null entry that acts as the
 * capture slot. Confirming runs collectPhotos, then uploadPhotos on a single-thread executor,
 * which compresses the files, uploads them to a storage bucket and waits on a latch before
 * submitPickup sends the joined object keys to the server. viewAttached is cleared first in
 * onDestroyView and is checked at each stage, so work started earlier stops short.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.syterio.cityexpress.adapter.PictureGridAdapter;
import com.syterio.cityexpress.aliyun_oss.OssClient;
import com.syterio.cityexpress.fragment.BaseFragment;
import com.syterio.cityexpress.lbs.NaviSpeechGuide;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageCompressor;
import com.syterio.cityexpress.util.PhotoUtil;
import com.syterio.cityexpress.view.MGridView;
import com.syterio.cityexpress.widget.ProgressDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

public class SenderInformationFragment extends BaseFragment
    implements PictureGridAdapter.OnDeleteListener {
  private TextView nameView;
  private TextView numberView;
  private TextView addressView;
  private TextView remarkView;
  private View navigationView;
  private Button confirmButton;
  private ImageView insuranceView;
  /**
   * Local file paths or server image names; while status is 3 the last entry is a null placeholder
   * for the add-photo cell.
   */
  private List<String> pictures;
  private PictureGridAdapter pictureAdapter;
  /**
   * Order data taken from the arguments; status 3 is the only value that allows taking or deleting
   * photos and confirming, and a successful pickup sets it to 4.
   */
  SendInfoModel sendInfo;
  /**
   * The pending pickup request, cancelled before a new one is made and when the view is destroyed.
   */
  private Call request;

  public static SenderInformationFragment newInstance(SendInfoModel sendInfo) {
    SenderInformationFragment fragment = new SenderInformationFragment();
    Bundle args = new Bundle();
    args.putParcelable("data", sendInfo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the arguments set by newInstance; without them getArguments() is null and this line
    // throws.
    sendInfo = getArguments().getParcelable("data");
    pictures = new ArrayList<>();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.sender_information, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
    viewAttached = true;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Filling happens here, after onViewCreated, because it needs the views and the adapter
    // created in bindViews.
    fillOrderInfo();
  }

  @Override public void onDestroyView() {
    // Cleared before anything else so the upload worker and HTTP callbacks that check it stop
    // acting on this view.
    viewAttached = false;
    HttpRequest.cancelCall(request);

    super.onDestroyView();
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.cancel();
    }
    cancelUploads();
    if (uploadFuture != null && !uploadFuture.isCancelled()) {
      uploadFuture.cancel(true);
    }
    // The executor is shut down and dropped so that a later uploadPhotos builds a fresh one.
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
  }

  private void bindViews(View view) {
    ((TextView) view.findViewById(R.id.tv_type_name)).setText("寄件人：");
    ((TextView) view.findViewById(R.id.tv_address_type)).setText("寄件地址：");
    ((TextView) view.findViewById(R.id.tv_photo_mark)).setText("上门取件，须对物品拍照，最少一张最多四张");
    nameView = (TextView) view.findViewById(R.id.tv_name);
    insuranceView = (ImageView) view.findViewById(R.id.iv_insurance);
    insuranceView.setVisibility(View.GONE);
    numberView = (TextView) view.findViewById(R.id.tv_number);
    addressView = (TextView) view.findViewById(R.id.tv_address);
    navigationView = view.findViewById(R.id.tv_navigation);
    navigationView.setOnClickListener(clickListener);
    View remarkLayout = view.findViewById(R.id.ll_remark);
    remarkLayout.setVisibility(View.VISIBLE);
    remarkView = (TextView) remarkLayout.findViewById(R.id.tv_mark);
    confirmButton = (Button) view.findViewById(R.id.btn_confirm);
    confirmButton.setText("确认取件");

    view.findViewById(R.id.img_chat).setOnClickListener(clickListener);
    view.findViewById(R.id.img_call).setOnClickListener(clickListener);
    confirmButton.setOnClickListener(clickListener);

    MGridView gridView = (MGridView) view.findViewById(R.id.gv_picture);
    // The adapter is backed directly by pictures, so every change to that list is followed by
    // notifyDataSetChanged.
    pictureAdapter = new PictureGridAdapter(this, pictures);
    pictureAdapter.maxCount = 3;
    gridView.setAdapter(pictureAdapter);
    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      private boolean busy;

      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("test_position", "position=" + position);
        ArrayList<String> pics;
        // In read-only mode every entry is a real picture, and the whole list is passed to the
        // viewer.
        if (pictureAdapter.editable) {
          pics = new ArrayList<>(pictures);
        } else {
          // Tapping the trailing placeholder starts a capture; tapping a real photo opens the
          // viewer with the placeholder removed from the copy.
          if (position == pictures.size() - 1) {
            if (sendInfo != null && sendInfo.status != 3) {
              showToast("该订单当前状态不可编辑:" + sendInfo.status, Toast.LENGTH_SHORT);
              return;
            }
            // With maxCount 3, three photos put the placeholder at index 3, so a fourth capture is
            // allowed; the placeholder then moves to 4 and further taps do nothing.
            if (position <= pictureAdapter.maxCount) {
              if (busy) {
                showToast("操作太频繁", Toast.LENGTH_SHORT);
                return;
              }
              // busy is set only for the duration of the synchronous capture call, and a click
              // that arrives while it is set is rejected.
              busy = true;
              // The path is kept in a field because onActivityResult reads photoPath rather than
              // the result Intent.
              photoPath = PhotoUtil.capturePhotoFromFragment(SenderInformationFragment.this);
              busy = false;
            }
            return;
          }
          pics = new ArrayList<>(pictures);
          pics.remove(pics.size() - 1);
        }
        PhotoActivity.start(activity, pics, position);
      }
    });
  }

  @Override public void onDelete(int position) {
    // Deletion is allowed only in status 3; in other states the list mirrors the images recorded
    // on the server.
    if (sendInfo != null && sendInfo.status == 3) {
      pictures.remove(position);
      pictureAdapter.notifyDataSetChanged();
    } else {
      showToast("已经取件，不可编辑", Toast.LENGTH_SHORT);
    }
  }

  private void fillOrderInfo() {
    if (sendInfo != null) {
      if (sendInfo.senderName == null) {
        nameView.setText("");
      } else {
        nameView.setText(sendInfo.senderName);
      }
      if (sendInfo.senderMobile == null) {
        numberView.setText("");
      } else {
        numberView.setText(sendInfo.senderMobile);
      }

      if (sendInfo.senderAddress == null) {
        addressView.setText("");
      } else {
        addressView.setText(sendInfo.senderAddress);
      }

      if (sendInfo.remark == null) {
        remarkView.setText("");
      } else {
        remarkView.setText(sendInfo.remark);
      }

      insuranceView.setVisibility(View.VISIBLE);
      if (sendInfo.guaranteedPrice > 0) {
        insuranceView.setImageResource(R.drawable.icon_insurance);
      } else {
        insuranceView.setImageResource(R.drawable.icon_noinsurance);
      }

      // Any status other than 3 is read-only: no confirm button and no navigation, and the grid
      // shows the received images.
      if (sendInfo.status != 3) {
        confirmButton.setVisibility(View.GONE);
        pictureAdapter.editable = true;
        navigationView.setVisibility(View.GONE);

        pictures.clear();
        if (AndroidUtils.isNotBlank(sendInfo.receivedImage)) {
          // split drops trailing empty strings, so a value made only of commas yields an empty
          // array, and the raw string is then added as a single entry.
          String[] pics = sendInfo.receivedImage.split(",");
          if (pics.length > 0) {
            pictures.addAll(Arrays.asList(pics));
          } else {
            pictures.add(sendInfo.receivedImage);
          }
          pictureAdapter.notifyDataSetChanged();
        }
      } else {
        confirmButton.setVisibility(View.VISIBLE);
        pictureAdapter.editable = false;
        navigationView.setVisibility(View.VISIBLE);

        pictures.clear();
        // A single null entry is the empty capture slot; collectPhotos treats a list of size 1 as
        // having no photos.
        pictures.add(null);
        pictureAdapter.notifyDataSetChanged();
      }
    }
  }

  protected String photoPath;
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful result for request code 10 is handled.
    if (resultCode == Activity.RESULT_OK && requestCode == 10) {
      Log.i("Test_picture_path", "photo_path=" + photoPath);
      if (AndroidUtils.isBlank(photoPath)) {
        showToast("拍照失败", Toast.LENGTH_SHORT);
      } else {
        // The placeholder is removed, the new path is appended, and the placeholder is added back
        // so it stays last; for [a, null] the list becomes [a, b, null].
        if (pictures.size() > 0) {
          pictures.remove(pictures.size() - 1);
        }
        pictures.add(photoPath);
        pictures.add(null);
        pictureAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Progress dialog shared by the upload and the pickup request; whichever step ends the flow
   * cancels it.
   */
  Dialog loadingDialog;
  private ExecutorService executor;
  /**
   * The current upload job; a new upload cancels it with interruption, which makes a waiting
   * latch.await throw and report an error.
   */
  private Future<?> uploadFuture;
  /**
   * Tasks of the current upload batch; cancelUploads cancels and discards them, and it is called
   * from the worker thread, from upload callbacks and from onDestroyView.
   */
  List<OSSAsyncTask> ossTasks;
  /**
   * True between onViewCreated and onDestroyView; background work and callbacks read it to decide
   * whether to continue.
   */
  boolean viewAttached;
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_confirm:
          collectPhotos();
          break;
        case R.id.img_call:
          if (sendInfo != null && !AndroidUtils.isBlank(sendInfo.senderMobile)) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sendInfo.senderMobile));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
              startActivity(dialIntent);
            } catch (Exception e) {
              e.printStackTrace();
              showToast("没有获取拨电话权限", Toast.LENGTH_SHORT);
            }
          }
          break;
        case R.id.img_chat:
          if (sendInfo != null && !AndroidUtils.isBlank(sendInfo.senderMobile)) {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sendInfo.senderMobile));
            smsIntent.putExtra("sms_body", "你好：");
            try {
              startActivity(smsIntent);
            } catch (Exception e) {
              e.printStackTrace();
              showToast("没有获取发短信权限", Toast.LENGTH_SHORT);
            }
          }
          break;
        case R.id.tv_navigation:
          if (sendInfo != null && sendInfo.senderLatitude != null && sendInfo.senderLongitude != null) {
            // Coordinates arrive as strings; if either fails to parse as a float, navigation stops
            // with a message instead of throwing.
            float lat, lng;
            try {
              lat = Float.parseFloat(sendInfo.senderLatitude);
              lng = Float.parseFloat(sendInfo.senderLongitude);
            } catch (NumberFormatException e) {
              e.printStackTrace();
              Toast.makeText(v.getContext(), "发件人经纬度有误，导航失败!", Toast.LENGTH_SHORT).show();
              break;
            }
            NaviSpeechGuide.create(activity)
                .setEndName(sendInfo.senderAddress)
                .setEndPoint(lat, lng)
                .launchNavi();
          }
          break;
      }
    }
  };

  final void cancelUploads() {
    if (ossTasks != null) {
      for (OSSAsyncTask aTask : ossTasks) {
        aTask.cancel();
      }
      ossTasks.clear();
      ossTasks = null;
    }
  }

  private void uploadPhotos(final List<File> pics) {
    final Activity activity = getActivity();
    // An empty list, which happens when none of the listed files existed, returns without any
    // dialog or message.
    if (pics.isEmpty() || AndroidUtils.isActivityDestroyed(activity) || !viewAttached) {
      return;
    }

    final File tempDir = activity.getCacheDir();
    if (loadingDialog == null) {
      loadingDialog = ProgressDialogs.newBuilder(activity)
          .setTitle("正在上传取件图片，请稍等...")
          .setIconRes(R.mipmap.ic_launcher)
          .build();
    }
    loadingDialog.show();

    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }
    if (uploadFuture != null && !uploadFuture.isCancelled()) {
      uploadFuture.cancel(true);
    }
    uploadFuture = executor.submit(new Runnable() {
      // Runs on the worker thread, so cancelling the dialog and showing the toast are posted to
      // the main looper.
      final void postUploadError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override public void run() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.cancel();
            }
            showToast("上传图片异常", Toast.LENGTH_SHORT);
          }
        });
      }

      @Override public void run() {
        // Object keys take the form images/pickGoods/<orderId>/<userId>-<millis>-<index><ext>; the
        // index keeps keys distinct when several photos get the same millisecond.
        String prefix = "images/pickGoods/" + (sendInfo == null ? "unknown_order" : sendInfo.orderId) + File.separator + UserSession.getUserId() + "-";
        Map<String, String> map = new ArrayMap<>();
        for (int i = 0, n = pics.size(); i < n; i++) {
          File pic = pics.get(i);
          String name = pic.getName();
          final int ext_index = name.lastIndexOf(".");
          String ext;
          // ext_index > 0 rules out names with no dot and names whose only dot comes first:
          // IMG_1.jpeg gives .jpeg, while photo or .tmp fall back to .jpg.
          if (ext_index > 0) {
            ext = name.substring(ext_index);
          } else {
            ext = ".jpg";
          }
          // The compressed copy goes into the cache directory under the original name and replaces
          // the original when compress returns a file; otherwise the original is uploaded.
          File compressFile = ImageCompressor.create(pic, new File(tempDir, name)).compress();
          if (compressFile != null) {
            pic = compressFile;
          }
          map.put(prefix + System.currentTimeMillis() + "-" + i + ext, pic.getAbsolutePath());
        }

        final FragmentActivity activity = getActivity();
        // Checked again after compression, which can take time, in case the screen went away in
        // the meantime.
        if (AndroidUtils.isActivityDestroyed(activity) || !viewAttached) {
          postUploadError();
          return;
        }
        final OSS oss = OssClient.createOssClient(activity);

        // Tasks from any earlier batch are cancelled before this batch's list is created.
        cancelUploads();
        ossTasks = new ArrayList<>();
        // One count per file: each success counts down once, and a failure drains the remaining
        // count so that await returns.
        final CountDownLatch latch = new CountDownLatch(map.size());
        final AtomicBoolean allSuccess = new AtomicBoolean(true);
        // Comma-joined object keys in upload order, later sent as pickUpImage.
        final StringBuilder collection = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
          if (collection.length() > 0) {
            collection.append(",").append(entry.getKey());
          } else {
            collection.append(entry.getKey());
          }
          OSSAsyncTask task = OssClient.uploadFile(oss,
              OssClient.ordersImageBucket,
              entry.getKey(), entry.getValue(),
              new OSSCompletedCallback() {
                @Override
                public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                  onPutFailed((PutObjectRequest) request, clientException, serviceException);
                }

                @Override
                public void onSuccess(OSSRequest request, OSSResult result) {
                  onPutSucceeded((PutObjectRequest) request, (PutObjectResult) result);
                }

                public void onPutSucceeded(PutObjectRequest request, PutObjectResult result) {
                  latch.countDown();
                }

                public void onPutFailed(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                  if (clientException != null) {
                    clientException.printStackTrace();
                  }
                  if (serviceException != null) {
                    serviceException.printStackTrace();
                  }
                  allSuccess.getAndSet(false);
                  // 任务异常，停止所有上传任务，剩余计数全部清零
                  synchronized (latch) {
                    cancelUploads();
                    while (latch.getCount() > 0) {
                      latch.countDown();
                      LogUtil.error("receiveInvoice", ">>>>未完成任务=|||");
                    }
                  }
                  postUploadError();
                }
              });
          // A null task means that upload never started and its count is never released, so the
          // check after the loop returns before await.
          if (task == null) {
            allSuccess.getAndSet(false);
          } else {
            ossTasks.add(task);
          }
        }

        if (!allSuccess.get()) {
          postUploadError();
          return;
        }
        try {
          latch.await();
        } catch (InterruptedException e) {
          e.printStackTrace();
          postUploadError();
          return;
        }
        // a failed upload has already reported its error
        if (!allSuccess.get()) {
          return;
        }
        // Submission runs on this worker thread; the server's answer comes back through the
        // callbacks in submitPickup.
        if (viewAttached) {
          submitPickup(collection.toString());
        } else {
          postUploadError();
        }
      }
    });

  }

  private void collectPhotos() {
    // reduce null
    int count = pictures.size();
    // The last entry is the placeholder, so a size of 1 or less means no photo was taken.
    if (count <= 1) {
      showToast("取件必须进行拍照", Toast.LENGTH_SHORT);
      return;
    }
    List<File> photos = new ArrayList<>();
    for (int i = 0; i < count - 1; i++) {
      String picture = pictures.get(i);
      File file = new File(picture);
      // Entries that are not existing files are skipped without a message, so the list passed on
      // can be shorter than the grid or empty.
      if (file.exists() && file.isFile()) {
        photos.add(file);
      }
    }
    uploadPhotos(photos);
  }

  /**
   * imagePath is the comma-joined list of object keys built during the upload.
   */
  private void submitPickup(String imagePath) {
    Activity activity = getActivity();
    if (AndroidUtils.isActivityDestroyed(activity) || sendInfo == null || !viewAttached) {
      showToast("界面已销毁，无法获取订单id", Toast.LENGTH_SHORT);
      return;
    }
    // Read from the host activity's intent with a default of 1; the value 2 selects
    // quickPickUpOrderUrl and any other value selects pickUpOrderUrl.
    int expressOrderType = activity.getIntent().getIntExtra("expressOrderType", 1);
    Map<String, String> data = new ArrayMap<>(4);
    data.put("orderId", String.valueOf(sendInfo.orderId));
    if (imagePath != null) {
      data.put("pickUpImage", imagePath);
    }
    data.put("weight", String.valueOf(sendInfo.weight));
    HttpRequest.cancelCall(request);
    request = HttpRequest.getWithParams(expressOrderType==2 ? quickPickUpOrderUrl : pickUpOrderUrl, data, new ModelCallback<BaseModel<?>>() {
      @Override
      protected void onSuccess(@NonNull BaseModel<?> model) {
        if (!viewAttached) { return; }
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.cancel();
        }
        showToast("取件成功", Toast.LENGTH_SHORT);
        if (sendInfo != null) {
          // With status 4, a later fillOrderInfo on this object shows the read-only layout.
          sendInfo.status = 4;
        }
        final Activity activity = getActivity();
        try {
          // Inside OrderDetailActivity the detail is reloaded in place; any other host gets
          // RESULT_OK and closes.
          if (activity instanceof OrderDetailActivity) {
            ((OrderDetailActivity) activity).loadOrderDetail();
          } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!viewAttached) { return; }
        if (loadingDialog != null && loadingDialog.isShowing()) {
          loadingDialog.cancel();
        }
        showToast(error, Toast.LENGTH_SHORT);
      }
    });
  }
}
