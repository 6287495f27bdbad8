/*
 * Lists orders open for grabbing, each row with a footer row at the end, and handles the row's
 * three actions: grab, navigate and open details. setOrigin stores the current position and
 * address that later feed both route distances and navigation. When a row is bound without a
 * cached distance, drawRouteDistance starts an asynchronous driving-route search from that origin
 * to the sender. DriveDistanceListener then caches the result on the Order and writes it to the
 * row only if the view still shows that position. Grab requests go through HttpRequest with the
 * order id and type read from view tags that were set while binding.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.GrabOrderDetailActivity;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.lbs.AMapGuideActivity;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.Order;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Bound by adapter position; the footer position is orders.size() and has no entry here.
     */
    private List<Order> orders = new ArrayList<>();
    /**
     * Created once and then reused, so setFooterState can reach the footer at any time after it
     * first appears.
     */
    private HomeFooterViewHolder footHolder;

    private double latitude; // 当前纬度
    private double longitude; // 当前经度
    private String originAddress;

    /**
     * Prints up to two decimals with a "km" suffix: 3.456 gives "3.46km" and 5.0 gives "5km".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#.##km");

    /**
     * Must be called before routes are drawn or navigation is started; until then latitude and
     * longitude stay 0.
     */
    public void setOrigin(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.originAddress = address;

        // 如果地址更新，清空历史距离
        for (Order order : orders) {
            // Each order's cached distance is set to 0.0, so rows already loaded no longer keep a
            // distance measured from the old origin.
            order.setDistance(0.0);
        }
    }

    public void clearOrders() {
        orders.clear();
        notifyDataSetChanged();
    }

    /**
     * data must not be null, since addAll is called on it directly.
     */
    public void addOrders(List<Order> data) {
        orders.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * visibility applies to the progress view; a null message hides the text and any other message
     * shows it. Nothing happens before the footer holder exists.
     */
    public void setFooterState(int visibility, String message) {
        if (footHolder != null) {
            footHolder.progressView.setVisibility(visibility);
            if (message == null) {
                footHolder.loadingText.setVisibility(View.GONE);
            } else {
                footHolder.loadingText.setVisibility(View.VISIBLE);
                footHolder.loadingText.setText(message);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: with 4 orders the count is 5 and position 4 gets
        // type 1.
        if ((position + 1) == getItemCount()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_grab_order, parent, false);
            holder = new OrderViewHolder(view);
        } else {
            // Only the first footer request inflates a layout; later requests return the same
            // holder.
            if (footHolder == null) {
                footHolder = new HomeFooterViewHolder(inflater.inflate(R.layout.view_foot_layout, parent, false));
            }
            holder = footHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder h = (OrderViewHolder) holder; // holder 必须为 OrderViewHolder 类型
            // The adapter position indexes orders directly because the footer comes after all
            // orders.
            Order order = orders.get(holder.getAdapterPosition());
            // 物品种类
            if (order.itemTypeName == null) {
                h.itemText.setText("");
            } else {
                h.itemText.setText(order.itemTypeName);
            }
            // 价格
            String price = order.increaseCommission > 0 ? "￥" + order.orderCommission + "+" + order.increaseCommission : "￥" + order.orderCommission;
            h.priceText.setText(price);

            if (order.senderAddress == null) {
                h.senderAddressText.setText("");
            } else {
                h.senderAddressText.setText(order.senderAddress);
            }
            // 订单类型名称
            if (order.orderTypeName == null) {
                h.titleText.setText("");
            } else {
                h.titleText.setText(order.orderTypeName);
            }
            // Only an order type named "实时订单" hides the pickup time and uses the real-time icon;
            // any other name, null included, is shown as a reservation with its pickup time.
            if ("实时订单".equals(order.orderTypeName)) {
                h.pickUpTimeText.setVisibility(View.INVISIBLE);
                h.orderTypeIcon.setImageResource(R.drawable.icon_realtime);
            } else {
                h.orderTypeIcon.setImageResource(R.drawable.icon_reservation);
                h.pickUpTimeText.setVisibility(View.VISIBLE);
                if (order.pickUpTime == null) {
                    h.pickUpTimeText.setText("");
                } else {
                    h.pickUpTimeText.setText(order.pickUpTime);
                }
            }

            StringBuilder receiveAddress = new StringBuilder();
            // For order type 2 the receiver line shows the receiver's phone and remark in place of
            // an address, and the receiver distance shows "暂无"; other types show order.distance
            // and the receiver address.
            if (order.expressOrderType == 2) {
                h.receiverDistanceText.setText("暂无");
                // 收件人电话及补充信息
                if (order.receiverMobile != null) {
                    receiveAddress.append(order.receiverMobile);
                }
                receiveAddress.append("     补充信息：");
                if (order.receiveRemark != null) {
                    receiveAddress.append(order.receiveRemark);
                }
            } else {
                h.receiverDistanceText.setText(distanceFormat.format(order.distance));
                if (order.receiverAddress != null) {
                    receiveAddress.append(order.receiverAddress);
                }
            }
            h.receiverAddressText.setText(receiveAddress.toString());

            // 到店距离
            h.sendDistanceText.setTag(position);
            BigDecimal distance = order.getDistance();
            // A missing distance starts a route search and leaves the text empty until the result
            // arrives; a cached one is rounded up to two decimals first, so 2.341 km shows as
            // "2.35km".
            if (distance == null) {
                h.sendDistanceText.setText("");
                drawRouteDistance(order, h.sendDistanceText, position);
            } else {
                h.sendDistanceText.
                        setText(distanceFormat.format(distance.setScale(2, RoundingMode.UP).doubleValue()));
            }
            // 附带到相关的信息
            h.grabButton.setTag(order.orderId); // 订单id
            h.grabButton.setTag(R.id.tv_grab_btn, order.expressOrderType); // 快递单类型
            // The navigate button and the row itself carry the whole Order so their click
            // listeners can read coordinates and ids.
            h.navigateButton.setTag(order);
            h.itemView.setTag(order);
        } else { // FooterViewHolder
            // Binding the footer resets it to a hidden spinner with "上拉加载更多", and the footer is
            // hidden entirely while there are no orders.
            if (footHolder != null) {
                setFooterState(View.GONE, "上拉加载更多");
                if (orders.size() > 0) {
                    footHolder.itemView.setVisibility(View.VISIBLE);
                } else {
                    footHolder.itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // 最后一项为 footView
        return orders.size() + 1;
    }

    /**
     * Holds the footer's progress view and text, which setFooterState changes from outside.
     */
    private static class HomeFooterViewHolder extends RecyclerView.ViewHolder {

        private TextView loadingText;
        private View progressView;

        private HomeFooterViewHolder(View itemView) {
            super(itemView);
            loadingText = ((TextView) itemView.findViewById(R.id.tv_text));
            progressView = itemView.findViewById(R.id.pull_to_refresh_progress);
        }
    }

    /**
     * Inner (non-static) so the navigate listener can read the adapter's current origin. Listeners
     * are set once per holder and read per-order data from view tags, so they stay correct when
     * the holder is rebound.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView receiverAddressText;
        private TextView senderAddressText;
        private TextView pickUpTimeText;
        private TextView titleText;
        private TextView itemText;
        private TextView priceText;
        private TextView sendDistanceText;
        private TextView receiverDistanceText;
        private Button grabButton;
        private TextView navigateButton;
        private ImageView orderTypeIcon;

        private OrderViewHolder(View itemView) {
            super(itemView);

            navigateButton = ((TextView) itemView.findViewById(R.id.tv_navigation));
            titleText = ((TextView) itemView.findViewById(R.id.tv_title));
            pickUpTimeText = ((TextView) itemView.findViewById(R.id.tv_picktime));
            receiverDistanceText = ((TextView) itemView.findViewById(R.id.tv_receiver_distance));
            sendDistanceText = ((TextView) itemView.findViewById(R.id.tv_send_distance));
            itemText = ((TextView) itemView.findViewById(R.id.tv_item));
            priceText = ((TextView) itemView.findViewById(R.id.tv_price));
            grabButton = ((Button) itemView.findViewById(R.id.tv_grab_btn)); // 抢单按钮
            senderAddressText = ((TextView) itemView.findViewById(R.id.tv_addrSend)); // 寄件地址
            receiverAddressText = ((TextView) itemView.findViewById(R.id.tv_addrReceive)); // 收件地址
            orderTypeIcon = ((ImageView) itemView.findViewById(R.id.iv_order_type));

            // 抢单按钮点击事件
            grabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object orderIdObj = v.getTag();
                    Object orderTypeObj = v.getTag(R.id.tv_grab_btn);
                    // A tag that is missing or not an Integer gives "抢单失败" and no request is sent.
                    if (orderIdObj instanceof Integer && orderTypeObj instanceof Integer) {
                        final View view = v;
                        final int orderId = (int) orderIdObj;
                        final int orderType = (int) orderTypeObj;
                        // 设置按钮不可点击，请求回调时恢复原状
                        v.setEnabled(false);

                        // The order type chooses the endpoint: type 2 uses the quick-grab URL and
                        // every other type uses the normal grab URL.
                        Map<String, String> params = new ArrayMap<>(2);
                        params.put("orderId", String.valueOf(orderId));
                        String url;
                        if (orderType == 2) {
                            url = ApiUrls.quickGrabOrderUrl;
                        } else {
                            url = ApiUrls.grabOrderUrl;
                        }
                        // The button stays disabled until one of the callbacks re-enables it,
                        // which blocks a repeat grab while a request is in flight.
                        HttpRequest.getWithParams(url, params, new ModelCallback<BaseModel<?>>() {

                            @Override
                            protected void onSuccess(@NonNull BaseModel result) {
                                view.setEnabled(true);
                                Context context = view.getContext();
                                Toast.makeText(context, "恭喜，抢单成功", Toast.LENGTH_SHORT).show();

                                // The order detail screen opens only when the button's context is
                                // an Activity; otherwise only the toast appears.
                                if (context instanceof Activity) {
                                    OrderDetailActivity.start(((Activity) context), orderId, orderType);
                                }
                            }

                            @Override
                            protected void onError(@NonNull String errorMsg) {
                                view.setEnabled(true);
                                Toast.makeText(view.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(v.getContext(), "抢单失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 导航按钮 - 当前位置和目标位置导航
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an Order tag the route lookup fails with "查询路线失败".
                    Object tag = v.getTag();
                    if (tag instanceof Order) {
                        Order order = (Order) tag;
                        Context context = v.getContext();
                        // context 必须是 Activity
                        if (context instanceof Activity) {
                            // 收件人地址
                            AMapGuideActivity.GuiData toData = null;
                            // A receiver coordinate that is null or not a number leaves toData
                            // null and only prints the stack trace.
                            try {
                                double latitude = Double.parseDouble(order.receiverLatitude);
                                double longitude = Double.parseDouble(order.receiverLongitude);
                                toData = new AMapGuideActivity.GuiData();
                                toData.latitude = latitude;
                                toData.longitude = longitude;
                                toData.name = order.receiverAddress;
                                toData.iconRes = R.drawable.icon_addressee;
                            } catch (NullPointerException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // 寄件人地址
                            AMapGuideActivity.GuiData startData = null;
                            // The sender's coordinates are parsed the same way; a failure leaves
                            // startData null.
                            try {
                                double latitude = Double.parseDouble(order.senderLatitude);
                                double longitude = Double.parseDouble(order.senderLongitude);
                                startData = new AMapGuideActivity.GuiData();
                                startData.latitude = latitude;
                                startData.longitude = longitude;
                                startData.name = order.senderAddress;
                                startData.iconRes = R.drawable.icon_sender;
                            } catch (NullPointerException | NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // 收件人地址无效时直接导航到寄件人地址
                            if (toData == null) {
                                // With no valid receiver the sender becomes the destination and no
                                // separate sender point is passed. If both are invalid, toData
                                // stays null and navigation does not start.
                                toData = startData;
                                startData = null;
                            }

                            // The start point is the origin last given to setOrigin; it is built
                            // only when there is a destination.
                            AMapGuideActivity.GuiData currentData = null;
                            if (toData != null) {
                                currentData = new AMapGuideActivity.GuiData();
                                currentData.latitude = latitude;
                                currentData.longitude = longitude;
                                currentData.name = originAddress;
                                currentData.iconRes = R.drawable.bg_sdy;
                            }

                            if (currentData != null) {
                                AMapGuideActivity.start((Activity) context, true, currentData, toData, startData);
                            }
                        }
                    } else {
                        Toast.makeText(v.getContext(), "查询路线失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // 每个条目的点击事件，进入抢单详情
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Object obj = v.getTag();
                    // Opens the grab detail screen only from an Activity context and only for a
                    // row tagged with its Order.
                    if (context instanceof Activity && obj instanceof Order) {
                        Order order = (Order) obj;
                        GrabOrderDetailActivity.start((Activity) context, order.orderId, order.expressOrderType);
                    }
                }
            });
        }
    }

    /**
     * 规划获取路程距离
     * 当前纬度和经度 -> 到店（寄件人）经度和纬度
     */
    private void drawRouteDistance(Order order, TextView textView, final int position) {
        // Sender coordinates that are null or not numbers end the method with no search, so the
        // row's distance text stays empty.
        double sendLatitude;
        double sendLongitude;
        try {
            sendLatitude = Double.parseDouble(order.senderLatitude);
            sendLongitude = Double.parseDouble(order.senderLongitude);
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(latitude, longitude)
                , new LatLonPoint(sendLatitude, sendLongitude));
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, "");
        // A new RouteSearch and listener are made for each request, so each listener keeps the
        // TextView, position and Order of the row that asked.
        RouteSearch routeSearch = new RouteSearch(textView.getContext());
        RouteSearch.OnRouteSearchListener listener = new DriveDistanceListener(textView, position, order);
        routeSearch.setRouteSearchListener(listener);
        // The result comes back later through DriveDistanceListener.onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Receives the driving-route result for one order and only the drive callback does anything.
     */
    private static class DriveDistanceListener implements RouteSearch.OnRouteSearchListener {

        private TextView distanceText;
        private int position;
        private Order order;

        private DecimalFormat distanceFormat = new DecimalFormat("#.##km");

        /**
         * 构造器
         */
        private DriveDistanceListener(TextView textView, int position, Order order) {
            distanceText = textView;
            this.position = position;
            this.order = order;
        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // Results other than code 1000 or with no paths are ignored, leaving the distance
            // uncached and the text empty.
            if (result != null && errorCode == 1000) { // 返回成功
                List<DrivePath> pathList = result.getPaths();
                if (pathList != null && !pathList.isEmpty()) {
                    float distance = 0;
                    // Takes the first path whose distance is above zero; if every path is 0 m the
                    // method returns without caching anything.
                    for (DrivePath path : pathList) {
                        distance = path.getDistance();
                        if (distance > 0) {
                            break;
                        }
                    }
                    if (distance > 0) {
                        // The path distance is in metres, so 2345 m becomes 2.345 km before it is
                        // cached on the order.
                        order.setDistance(distance / 1000); // 单位为 km
                    } else {
                        return;
                    }

                    // 通过唯一标识，是否与当前一致
                    if (distanceText.getTag().equals(position)) {
                        // Rounds up to two decimals before formatting, so 2.345 becomes 2.35 and
                        // shows as "2.35km".
                        distance = order.getDistance().setScale(2, BigDecimal.ROUND_UP).floatValue();
                        distanceText.setText(distanceFormat.format(distance));
                    }
                }
            }
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
            // 不需要实现
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
            // 不需要实现
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            // 不需要实现
        }
    }
}
