/*
 * Shows one order that a courier can grab, fetches its details from the server, and lets the
 * courier claim it. start() puts the order id and express type into the intent. onCreate wires the
 * back button and the "more info" toggle, then calls loadOrderDetail, then wires the grab button.
 * loadOrderDetail sets orderId and expressOrderType from the intent, and both the detail view and
 * the grab request read them later. Each request is kept in a field so a repeat request cancels
 * the one before it, and onDestroy cancels both; every callback checks isDestroyedCompat before it
 * touches views.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.LogUtil;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.OrderDetailModel;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;
import com.syterio.cityexpress.orderDetail.PhotoActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 抢单详情
 *
 */
public class GrabOrderDetailActivity extends BaseActivity {
    /**
     * Read from the intent in loadOrderDetail. It is sent as the grab request's orderId and passed
     * to OrderDetailActivity after a successful grab.
     */
    private int orderId;
    /**
     * A value of 2 selects the quick detail and grab URLs, hides the distance rows, and shows
     * invoice images and the supplementary remark; any other value takes the regular branch. It
     * stays 0 if loadOrderDetail returns early on a bad id.
     */
    private int expressOrderType;
    /**
     * Pending detail request; it is cancelled before being replaced and again in onDestroy.
     */
    private Call detailCall;

    /**
     * The extra keys must match the ones loadOrderDetail reads back.
     */
    public static void start(Activity activity, int orderId, int expressOrderType) {
        Intent intent = new Intent(activity, GrabOrderDetailActivity.class);
        intent.putExtra("expressOrderType", expressOrderType);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void loadOrderDetail() {
        Intent intent = getIntent();
        orderId = intent.getIntExtra("orderId", 0);
        // A missing extra defaults to 0, so the screen shows a toast, sends no request, and keeps
        // the layout's default texts.
        if (orderId <= 0) {
            showToast("订单Id必须大于0", Toast.LENGTH_SHORT);
            return;
        }
        expressOrderType = intent.getIntExtra("expressOrderType", 0);
        String url = expressOrderType == 2 ? quickDeliverOrderDetailUrl : deliverOrderDetailUrl;
        Map<String, String> map = new ArrayMap<>(2);
        map.put("orderId", String.valueOf(orderId));

        // Cancels any earlier detail request, so only the latest response fills the views.
        HttpRequest.cancelCall(detailCall);
        detailCall = HttpRequest.getWithParams(url, map, new ModelCallback<BaseModel<OrderDetailModel>>() {

            @Override
            protected void onSuccess(@NonNull BaseModel<OrderDetailModel> model) {
                // The response can arrive after the activity is destroyed; its views must not be
                // touched then.
                if (isDestroyedCompat()) {
                    return;
                }

                // A response with no payload is shown as an empty model, which displays zeros and
                // blank strings instead of failing on null.
                if (model.object == null) {
                    model.object = new OrderDetailModel();
                }
                showOrderDetail(model.object);
            }

            @Override
            public void onError(@NonNull String message) {
                if (isDestroyedCompat()) {
                    return;
                }
                showToast(message, Toast.LENGTH_SHORT);
                // On failure the views are still filled from an empty model, which blanks or
                // zeroes every field.
                showOrderDetail(new OrderDetailModel());
            }
        });

    }

    /**
     * Fills every detail view from the model and turns null strings into empty text. It also
     * writes "" back into model.remark and model.appointServiceTime.
     */
    private void showOrderDetail(OrderDetailModel model) {
        TextView tv;
        String text;
        ((TextView) findViewOf(R.id.tv_projected_revenue)).setText(new DecimalFormat("￥#.##元").format(model.projectedRevenue));
        tv = (TextView) findViewOf(R.id.tv_order_increase);
        text = "";
        // Lists only the surcharges that are positive, inside one pair of brackets. A semicolon
        // goes before a part only when an earlier part was written, so with only weather and night
        // positive the text is the weather part, ";", then the night part. If all three are zero,
        // the text is empty.
        if (model.orderIncrease > 0 || model.weatherAddPrice > 0 || model.nightAddPrice > 0) {
            text += "（含:";
            if (model.orderIncrease > 0) {
                text += "加价" + model.orderIncrease + "元";
            }

            if (model.weatherAddPrice > 0) {
                if (model.orderIncrease > 0) {
                    text += ";";
                }
                text += "特殊天气" + model.weatherAddPrice + "元";
            }

            if (model.nightAddPrice > 0) {
                if (model.orderIncrease > 0 || model.weatherAddPrice > 0) {
                    text += ";";
                }
                text += "夜间" + model.nightAddPrice + "元";
            }
            text += "）";
        }
        tv.setText(text);

        if (model.remark == null) {
            model.remark = "";
        }
        ((TextView) findViewOf(R.id.tv_remark)).setText(model.remark);

        if (model.appointServiceTime == null) {
            model.appointServiceTime = "";
        }
        ((TextView) findViewOf(R.id.tv_appoint_service_time)).setText(model.appointServiceTime);

        ((TextView) findViewOf(R.id.tv_distance)).setText(new DecimalFormat("#.##公里").format(model.distance));
        ((TextView) findViewOf(R.id.tv_order_id)).setText(String.valueOf(model.orderId));

        tv = ((TextView) findViewOf(R.id.tv_createtime));
        if (model.createTime == null) {
            tv.setText("");
        } else {
            tv.setText(model.createTime);
        }

        // Name and mobile are joined with a space. If only the mobile is present, the text starts
        // with that space.
        text = "";
        if (model.senderName != null) {
            text += model.senderName;
        }
        if (model.senderMobile != null) {
            text += " " + model.senderMobile;
        }
        ((TextView) findViewOf(R.id.tv_name_tel_sender)).setText(text);

        tv = (TextView) findViewOf(R.id.tv_sender_address);
        if (model.senderAddress == null) {
            tv.setText("");
        } else {
            tv.setText(model.senderAddress);
        }


        text = "";
        if (model.receiverName != null) {
            text += model.receiverName;
        }
        if (model.receiverMobile != null) {
            text += " " + model.receiverMobile;
        }
        ((TextView) findViewOf(R.id.tv_name_tel_receiver)).setText(text);

        tv = (TextView) findViewOf(R.id.tv_type);
        if (model.orderTypeName == null) {
            tv.setText("");
        } else {
            tv.setText(model.orderTypeName);
        }

        ImageView iv = (ImageView) findViewById(R.id.iv_order_type);
        // Defaults to the plain address. In the type-2 branch, a non-null receiveRemark replaces
        // it entirely with the styled remark text.
        CharSequence receiverAddress = model.receiverAddress;
        if (expressOrderType == 2) {

            findViewById(R.id.v_distance).setVisibility(View.GONE);
            findViewById(R.id.ll_distance).setVisibility(View.GONE);
            iv.setImageResource(R.drawable.icon_express_order);
            // Shows at most the first two images, in the first two children of ll_img. The list is
            // copied so the view tags hold their own list.
            if (model.receiveInvoiceImageList != null && model.receiveInvoiceImageList.size() > 0) {
                LinearLayout llImg = (LinearLayout) findViewById(R.id.ll_img);
                llImg.setVisibility(View.VISIBLE);
                final ArrayList<String> receiveImageList = new ArrayList(model.receiveInvoiceImageList);

                int width = AndroidUtils.dpToPx(this, 92);
                ImageView imageView = (ImageView) llImg.getChildAt(0);
                RequestOptions options = new RequestOptions()
                        .error(R.drawable.icon_img2)
                        .placeholder(R.drawable.uni_loading_circle_pic)
                        .override(width).centerCrop();
                ImageLoader.loadImageWithActivity(this, model.receiveInvoiceImageList.get(0), options, imageView);
                // The ids tv_type and ll_img serve only as tag keys: one holds the full image list
                // and the other the image's index. That lets a single listener serve both images.
                imageView.setTag(R.id.tv_type, receiveImageList);
                imageView.setTag(R.id.ll_img, 0);
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Object o = v.getTag(R.id.tv_type);
                        // The type checks skip views without the expected tags. A tap opens
                        // PhotoActivity at the tapped image's position within the full list.
                        if (o instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<String> receiveInvoiceImageList = (ArrayList) o;

                            o = v.getTag(R.id.ll_img);
                            if (o instanceof Integer) {
                                int position = (int) o;
                                PhotoActivity.start(GrabOrderDetailActivity.this, receiveInvoiceImageList, position);
                            }
                        }
                    }
                };
                imageView.setOnClickListener(clickListener);

                if (model.receiveInvoiceImageList.size() > 1) {
                    imageView = (ImageView) llImg.getChildAt(1);
                    ImageLoader.loadImageWithActivity(this, model.receiveInvoiceImageList.get(1), options, imageView);
                    imageView.setTag(R.id.tv_type, receiveImageList);
                    imageView.setTag(R.id.ll_img, 1);
                    imageView.setOnClickListener(clickListener);
                }
            }

            // Builds "label + remark" with a grey 12dp label and a dark 14dp remark. For a remark
            // "abc", the label spans [0,5) and the remark [5,8). An empty remark makes txtLen2
            // equal txtLen, so the remark spans are skipped.
            if (model.receiveRemark != null) {
                String txt = "补充信息：";
                int txtLen = txt.length();
                txt += model.receiveRemark;
                int txtLen2 = txt.length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, txtLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(this, 12)), 0, txtLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (txtLen2 > txtLen) {
                    ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#323232")), txtLen, txtLen2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(this, 14)), txtLen, txtLen2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                receiverAddress = ssb;
            }

        } else {

            receiverAddress = model.receiverAddress;
            // The icon depends on an exact match with one type name; any other name, including
            // null, gets the other icon.
            if ("预约订单".equals(model.orderTypeName)) {
                iv.setImageResource(R.drawable.icon_reservation02);
            } else {
                iv.setImageResource(R.drawable.icon_rapidly);
            }
        }

        tv = (TextView) findViewOf(R.id.tv_receiver_address);
        if (receiverAddress == null) {
            tv.setText("");
        } else {
            tv.setText(receiverAddress);
        }

        tv = (TextView) findViewOf(R.id.tv_type_name);
        if (model.itemTypeName == null) {
            tv.setText("");
        } else {
            tv.setText(model.itemTypeName);
        }

        ((TextView) findViewOf(R.id.tv_value)).setText(new DecimalFormat("#.##元").format(model.goodsValue));
        ((TextView) findViewOf(R.id.tv_weight)).setText(new DecimalFormat("#.##kg").format(model.weight));
        tv = (TextView) findViewOf(R.id.tv_way);
        if (model.distributionModeName == null) {
            tv.setText("");
        } else {
            tv.setText(model.distributionModeName);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_grab_detail);
        ((HeaderOnbackBar) findViewOf(R.id.header_bar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);

        // The toggle loads each arrow drawable once and caches it in the listener. On expand it
        // also scrolls to the toggle's left and bottom, which are coordinates inside the toggle's
        // parent.
        final View moreLayout = findViewById(R.id.ll_more);
        final TextView moreText = (TextView) findViewOf(R.id.tv_more);
        moreText.setOnClickListener(new View.OnClickListener() {

            Drawable expandDrawable, retractDrawable;
            ScrollView scrollView;

            @Override
            public void onClick(View v) {

                String text;
                Drawable d;
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                    if (expandDrawable == null) {
                        expandDrawable = ContextCompat.getDrawable(v.getContext(), R.drawable.btn_drop_down);
                    }
                    text = "展开更多信息";
                    d = expandDrawable;

                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                    if (retractDrawable == null) {
                        retractDrawable = ContextCompat.getDrawable(v.getContext(), R.drawable.btn_retract);
                    }
                    text = "收起更多信息";
                    d = retractDrawable;

                    if (scrollView == null) {
                        scrollView = (ScrollView) findViewOf(R.id.scrl);
                    }
                    scrollView.scrollTo(moreText.getLeft(), moreText.getBottom());
                }

                moreText.setText(text);
                moreText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
        });

        // Must run before the grab button can be used, because it sets orderId and
        // expressOrderType for the grab request.
        loadOrderDetail();

        findViewById(R.id.btn_grab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disabled so a double tap cannot send two grab requests. Both callbacks enable it
                // again unless the activity is gone.
                view.setEnabled(false);

                Map<String, String> map = new HashMap<>(2);
                map.put("orderId", String.valueOf(orderId));

                HttpRequest.cancelCall(grabCall);
                // Type 2 uses the quick grab URL, matching the detail URL choice.
                String url = expressOrderType == 2 ? ApiUrls.quickGrabOrderUrl : ApiUrls.grabOrderUrl;
                grabCall = HttpRequest.getWithParams(url, map, new ModelCallback<BaseModel<?>>() {
                    @Override
                    protected void onSuccess(@NonNull BaseModel<?> model) {
                        if (isDestroyedCompat()) {
                            return;
                        }
                        view.setEnabled(true);
                        // model.code and model.success are only logged; any onSuccess is treated
                        // as a successful grab.
                        LogUtil.debug("detail_grab", "code=" + model.code + ",success=" + model.success + ",message=" + model.message);
                        showToast("恭喜，抢单成功", Toast.LENGTH_SHORT);
                        // Opens the order's detail with the same id and type, then finishes so
                        // Back does not return to this screen.
                        OrderDetailActivity.start(GrabOrderDetailActivity.this, orderId, expressOrderType);

                        finish();
                    }

                    @Override
                    protected void onError(@NonNull String message) {
                        if (!isDestroyedCompat()) {
                            view.setEnabled(true);
                            showToast(message, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pending grab request, used by the grab button and onDestroy.
     */
    private Call grabCall;

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight when the screen closes.
        HttpRequest.cancelCall(detailCall);
        HttpRequest.cancelCall(grabCall);
        super.onDestroy();
    }
}
