/*
 * Fetches one message by id and shows its title, date, brief, body and optional image. start packs
 * the id into the intent, and onCreate reads it back and sends a single request. The callbacks
 * fill the views, or on failure put placeholder text and today's date into them. The pending
 * request is cancelled in onDestroy.
 */
package com.syterio.cityexpress.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.MsgDetail;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class MyMsgDetailActivity extends BaseActivity {
  private TextView titleView;
  private TextView timeView;
  private TextView briefView;
  private TextView contentView;
  private ImageView imageView;
  private Call detailCall;

  /**
   * Entry point for callers; the "msgId" key must match the one read in onCreate.
   */
  public static void start(Activity context, int msgId) {
    Intent intent = new Intent(context, MyMsgDetailActivity.class);
    intent.putExtra("msgId", msgId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_msg_detail);

    HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewOf(R.id.header_bar);
    headerBar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    }, -1);
    titleView = (TextView) findViewOf(R.id.tv_title);
    timeView = (TextView) findViewOf(R.id.tv_time);
    briefView = (TextView) findViewOf(R.id.tv_content_top);
    contentView = (TextView) findViewOf(R.id.tv_content_bottom);
    imageView = (ImageView) findViewOf(R.id.iv_center);

    // Declared final so that the anonymous callback can use it; it formats dates as
    // year-month-day.
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    Map<String, String> params = new ArrayMap<>(2);
    // A missing extra falls back to id 0.
    params.put("id", String.valueOf(getIntent().getIntExtra("msgId", 0)));
    HttpRequest.cancelCall(detailCall);
    detailCall = HttpRequest.getWithParams(userNewsDetailUrl, params, new ModelCallback<BaseModel<MsgDetail>>() {
      @Override
      protected void onSuccess(@NonNull BaseModel<MsgDetail> response) {
        if (!isDestroyedCompat()) {
          titleView.setText(response.object.title);
          // The message's createTime is turned into a Date and shown as year-month-day.
          timeView.setText(format.format(new Date(response.object.createTime)));
          briefView.setText(response.object.briefIntroduction);
          contentView.setText(response.object.content);
          // Without an image URL the view is made INVISIBLE and keeps its space; the error path
          // uses GONE, which collapses it.
          if (response.object.url != null) {
            imageView.setVisibility(View.VISIBLE);
            // Glide.with the activity ties the image load to this screen's lifecycle.
            Glide.with(MyMsgDetailActivity.this)
              .load(response.object.url)
              .into(imageView);
          } else {
            imageView.setVisibility(View.INVISIBLE);
          }
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!isDestroyedCompat()) {
          // Placeholder content so that the screen is not left blank when the request fails.
          titleView.setText("一呼百送");
          timeView.setText(format.format(new Date()));
          briefView.setText("没有消息");
          imageView.setVisibility(View.GONE);
          contentView.setText("没有消息");
          showToast(error, Toast.LENGTH_SHORT);
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Cancels the detail request so that it does not outlive the screen; a late callback is also
    // skipped by isDestroyedCompat.
    HttpRequest.cancelCall(detailCall);
    super.onDestroy();
  }
}
