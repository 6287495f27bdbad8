/*
 * Shows a pushed order offer as a dialog-style screen and lets the courier grab it within a
 * 60-second countdown. onCreate first turns the "push" intent extra into an OrderModel, then
 * bindOrderView fills one of two layouts chosen by expressOrderType and starts both an
 * asynchronous driving-distance lookup and the countdown, which this class runs itself as a
 * Runnable. A tap either sends a grab request, opens the order detail, or just closes. The
 * countdown, the network callbacks, onStop and onDestroy can all end the dialog, so every exit
 * goes through finishSafely, which checks the shared finished flag.
 */
package com.syterio.cityexpress.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.PrefsStore;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.OrderModel;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ActivityDialog extends Activity implements View.OnClickListener, Runnable {
    /**
     * Posts only the first countdown tick; later ticks are posted through tvTimeout, so onDestroy
     * removes callbacks from both.
     */
    private Handler handler;
    private OrderModel orderModel;
    /**
     * Becomes true in onDestroy, after which finishSafely no longer calls finish from late
     * callbacks or ticks.
     */
    private boolean finished;
    /**
     * Its tag holds the remaining seconds as an Integer, which run reads and decrements each tick.
     */
    private TextView tvTimeout;
    /**
     * A value of 2 selects the quick layout, the quick grab URL and the unpadded countdown text;
     * any other value uses the standard form.
     */
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindOrderView, which builds nothing while orderModel is still null, so a
        // bad push leaves an empty screen with no countdown.
        parsePushMessage();
        bindOrderView();

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.tv_grab_btn) {
            if (orderModel != null) {
                // The button stays disabled until a response arrives, so repeated taps cannot send
                // several grab requests; onError enables it again.
                v.setEnabled(false);
                Map<String, String> params = new ArrayMap<>(2);
                params.put("orderId", String.valueOf(orderModel.orderId));
                // Cancels any earlier grab call before the new one replaces it in request.
                HttpRequest.cancelCall(request);
                String url = orderType == 2
                        ? ApiUrls.quickGrabOrderUrl
                        : ApiUrls.grabOrderUrl;
                request = HttpRequest.getWithParams(url, params,
                        new ModelCallback<BaseModel<?>>() {

                            @Override
                            protected void onSuccess(@NonNull BaseModel<?> s) {
                                // The response can arrive after the dialog was closed, so nothing
                                // touches the UI once the activity is destroyed.
                                if (!AndroidUtils.isActivityDestroyed(ActivityDialog.this)) {
                                    Toast.makeText(getApplicationContext(), "恭喜，抢单成功", Toast.LENGTH_SHORT).show();
                                    OrderDetailActivity.start(ActivityDialog.this, orderModel.orderId,
                                            orderModel.expressOrderType);
                                    finishSafely();
                                }
                            }

                            @Override
                            protected void onError(@NonNull String msg) {
                                if (!AndroidUtils.isActivityDestroyed(ActivityDialog.this)) {
                                    v.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    // Errors whose message begins with the network prefix keep the
                                    // dialog open for a retry; any other error, such as the order
                                    // already being taken, closes it.
                                    if (!msg.startsWith("网络")) {
                                        finishSafely();
                                    }
                                }
                            }
                        });
            }
        } else {
            // Only the detail view carries both Integer tags, set in bindOrderView; the close
            // button has none, so it just closes.
            Object tag = v.getTag();
            Object tag1 = v.getTag(R.id.tv_see_detail);
            if (tag instanceof Integer && tag1 instanceof Integer) {
                // The detail screen is started from the current top activity rather than from this
                // dialog, which finishes right after.
                Activity activity = AppApplication.getInstance().getTopActivity();
                if (activity != null) {
                    GrabOrderDetailActivity.start(activity, (int) tag, (int) tag1);
                }
            }
            finishSafely();
        }
    }

    /**
     * The grab request in flight, kept so a new tap or onDestroy can cancel it.
     */
    private Call request;

    @Override
    protected void onDestroy() {
        // Cancelling here stops a grab response from acting on a destroyed screen, and removing
        // both callbacks stops the countdown.
        HttpRequest.cancelCall(request);
        finished = true;
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        if (tvTimeout != null) {
            tvTimeout.removeCallbacks(this);
        }
    }

    /**
     * Leaves orderModel null and shows a toast when the extra is blank, unparsable, or decodes to
     * null.
     */
    private void parsePushMessage() {
        String push = getIntent().getStringExtra("push");
        if (AndroidUtils.isBlank(push)) {
            Toast.makeText(getApplicationContext(), "推送消息为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Gson can return null here, for example for the literal JSON null, which is why
                // the result is checked below.
                OrderModel order = new Gson().fromJson(push, OrderModel.class);
                if (order == null) {
                    Toast.makeText(getApplicationContext(), "推送消息无法解析", Toast.LENGTH_SHORT).show();
                } else {
                    orderModel = order;
                }
            } catch (JsonSyntaxException ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Assumes every view looked up below exists in both layouts, except the detail view, which is
     * null-checked.
     */
    private void bindOrderView() {
        if (orderModel != null) {
            orderType = orderModel.expressOrderType;
            setContentView(orderType == 2 ? R.layout.layout_dialog_order_quick : R.layout.new_order_dialog);
            tvTimeout = findViewById(R.id.tv_timeout);
            TextView tvExt = findViewById(R.id.tv_ext);

            TextView tvAddrSend = findViewById(R.id.tv_addrSend);

            int orderPriceColor;

            StringBuilder tvExtString = new StringBuilder();
            if (orderType == 2) {
                // The quick layout gets larger countdown digits, and its countdown text carries no
                // padding.
                tvTimeout.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(36.0F));
                tvTimeout.setText("60");
                // For increaseCommission 3 and guaranteedPrice 2 the text becomes "含：加价3元 保险2元";
                // with only insurance of 2 it is "含：保险2元"; with neither it stays empty.
                if (orderModel.increaseCommission > 0) {
                    tvExtString.append("含：加价").append(orderModel.increaseCommission).append("元");
                }
                if (orderModel.guaranteedPrice > 0) {
                    if (tvExtString.length() > 0) {
                        tvExtString.append(" 保险").append(orderModel.guaranteedPrice).append("元");
                    } else {
                        tvExtString.append("含：保险").append(orderModel.guaranteedPrice).append("元");
                    }
                }
                View detailView = findViewById(R.id.tv_see_detail);
                if (detailView != null) {
                    // Both tags are read back in onClick to open GrabOrderDetailActivity with this
                    // order id and type.
                    detailView.setTag(R.id.tv_see_detail, orderModel.expressOrderType);
                    detailView.setTag(orderModel.orderId);
                    detailView.setOnClickListener(this);
                }
                TextView tvName = findViewById(R.id.tv_name);
                if (orderModel.senderName == null) {
                    tvName.setText("");
                } else {
                    tvName.setText(orderModel.senderName);
                }
                orderPriceColor = Color.parseColor("#FF453E");
            } else {

                // The leading spaces pad the standard layout's countdown; run keeps the same
                // padding on every tick.
                tvTimeout.setText("    60");

                // Unlike the quick form, the commission is always shown, even when it is 0,
                // followed by an insured or not-insured note.
                tvExtString.append("（含：加价").append(orderModel.increaseCommission).append("元 ")
                        .append(orderModel.guaranteedPrice > 0 ? "已投保" : "未投保")
                        .append("）");

                TextView tvAddrReceive = findViewById(R.id.tv_addrReceive);
                tvAddrReceive.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(28.0F));
                if (orderModel.receiverAddress == null) {
                    tvAddrReceive.setText("");
                } else {
                    tvAddrReceive.setText(orderModel.receiverAddress);
                }
                orderPriceColor = Color.parseColor("#ff2663");
            }
            tvExt.setText(tvExtString.toString());

            tvAddrSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(28.0F));
            if (orderModel.senderAddress == null) {
                tvAddrSend.setText("");
            } else {
                tvAddrSend.setText(orderModel.senderAddress);
            }

            TextView tvOrderType = findViewById(R.id.tv_order_type);
            if (orderModel.orderTypeName == null) {
                tvOrderType.setText("");
            } else {
                tvOrderType.setText(orderModel.orderTypeName);

                // Only the reservation order type is tinted with the layout's price colour; every
                // other type is black.
                if (orderModel.orderTypeName.equals("预约订单")) {
                    tvOrderType.setTextColor(orderPriceColor);
                } else {
                    tvOrderType.setTextColor(Color.BLACK);
                }
            }
            findViewById(R.id.tv_grab_btn).setOnClickListener(this);
            findViewById(R.id.iv_close).setOnClickListener(this);
            TextView tvDistance = findViewById(R.id.tv_distance);
            TextView tvItem = findViewById(R.id.tv_item);
            TextView tvOrderPrice = findViewById(R.id.tv_order_price);
            TextView tvAppointServiceTime = findViewById(R.id.tv_appointservicetime);
            View llPickUpTime = findViewById(R.id.ll_pickuptime);
            if (orderModel.pickUpTime == null) {
                tvAppointServiceTime.setText("");
                // The whole pickup-time row is hidden when the order has no pickup time.
                llPickUpTime.setVisibility(View.GONE);
            } else {
                tvAppointServiceTime.setText(orderModel.pickUpTime);
                llPickUpTime.setVisibility(View.VISIBLE);
            }
            if (orderModel.senderAddress == null) {
                tvAddrSend.setText("");
            } else {
                tvAddrSend.setText(orderModel.senderAddress);
            }
            if (orderModel.itemTypeName == null) {
                tvItem.setText("");
            } else {
                tvItem.setText(orderModel.itemTypeName);
            }
            // Up to two decimals with the unit appended, so 12.5 shows as "12.5元" and 10.0 as
            // "10元".
            tvOrderPrice.setText(new DecimalFormat("#.##元").format(orderModel.projectedRevenue));
            // Fills tvDistance later from a route search callback; until then it shows blank
            // padding.
            calculateDistance(orderModel.senderLatitude, orderModel.senderLongitude, tvDistance);
            // Seeds the countdown at 60; the text already shows 60, so the first tick shows 59.
            tvTimeout.setTag(60);
            handler = new Handler();
            handler.postDelayed(this, 1000);


        }
    }

    // 每秒倒计时一次，到 0 时关闭对话框
    @Override
    public void run() {
        // Each tick decrements the tag and reschedules itself one second later, so from 60 the
        // dialog closes after about sixty ticks, when the value reaches 0.
        if (tvTimeout != null) {
            Object tag = tvTimeout.getTag();
            if (tag instanceof Integer) {
                int value = (int) tag;
                --value;
                tvTimeout.setTag(value);
                if (orderType == 2) {
                    tvTimeout.setText(String.valueOf(value));
                } else {
                    tvTimeout.setText("    " + value);
                }
                if (value > 0) {
                    tvTimeout.postDelayed(this, 1000);
                } else {
                    finishSafely();
                }
            } else {
                // A missing or non-Integer tag ends the dialog instead of counting down.
                finishSafely();
            }
        }
    }

    /**
     * Leaving the foreground ends the offer, so the dialog is never shown again after returning to
     * the app.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finishSafely();
    }

    /**
     * Exceptions from finish are only printed, so a close attempt never crashes a callback or
     * tick.
     */
    private void finishSafely() {
        if (!finished) {
            try {
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Measures the driving distance from the saved courier location to the sender; if either
     * coordinate pair is missing or not numeric it returns early and the padding text stays.
     */
    private void calculateDistance(final String latitude, final String longitude, final TextView textView) {
        textView.setText("   ");
        double targetLatitude;
        double targetLongitude;
        try {
            targetLatitude = Double.parseDouble(latitude);
            targetLongitude = Double.parseDouble(longitude);
        } catch (NullPointerException | NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }
        LatLonPoint startPoint;
        try {
            Pair<String, String> savedLocation = PrefsStore.getSavedLocation(textView.getContext());
            startPoint = new LatLonPoint(Double.parseDouble(savedLocation.first),
                    Double.parseDouble(savedLocation.second));
        } catch (NullPointerException | NumberFormatException ex) {
            ex.printStackTrace();
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint,
                new LatLonPoint(targetLatitude, targetLongitude));
        // No pass points or avoid areas are given, and the avoid-road name is empty.
        RouteSearch.DriveRouteQuery route = new RouteSearch.DriveRouteQuery(fromAndTo, 2,
                null, null, "");

        RouteSearch routeSearch = new RouteSearch(textView.getContext());
        routeSearch.setRouteSearchListener(new DriveRouteListener(textView));
        // Returns at once; the result arrives later in DriveRouteListener.
        routeSearch.calculateDriveRouteAsyn(route);
    }

    /**
     * Holds only the TextView, not the activity, and is static so it keeps no implicit reference
     * to the dialog.
     */
    private static class DriveRouteListener implements RouteSearch.OnRouteSearchListener {
        private TextView textView;

        private DriveRouteListener(final TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            if (driveRouteResult != null) {
                // Only result code 1000 is handled; any other code or an empty path list leaves
                // the padding text.
                if (i == 1000) {
                    List<DrivePath> paths = driveRouteResult.getPaths();
                    if (paths != null && !paths.isEmpty()) {
                        // 显示第一条距离大于 0 的路线
                        for (DrivePath drivePath : paths) {
                            float distance = drivePath.getDistance();
                            String unit = "米";
                            // The first path with a positive distance wins; a value of 10 or more
                            // is divided by 1000, so 2500 shows as "2.5公里", while 8 shows as "8米".
                            if (distance > 0) {
                                if (distance >= 10) {
                                    distance /= 1000;
                                    unit = "公里";
                                }
                                textView.setText(new DecimalFormat("#.##" + unit).format(distance));
                                break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }
    }
}
