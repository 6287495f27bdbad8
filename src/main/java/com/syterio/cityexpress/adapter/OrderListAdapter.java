/*
 * Binds Order items from the inherited items list into order cards for a RecyclerView, and
 * createOrderViewHolder builds the row holder. Each bind sets a status label and background, the
 * sender and receiver text, the price and the creation time. It also shows a month heading on the
 * first row and on any row whose createTime year or month differs from the row above. The bound
 * Order is stored as the row's tag, and the click listener set once in the holder reads it to open
 * the order detail screen with the order id and express order type.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.model.bean.Order;
import com.syterio.cityexpress.orderDetail.OrderDetailActivity;

import java.util.Calendar;

public class OrderListAdapter extends CommAdapter<Order> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return createOrderViewHolder(parent);
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orders, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OrderViewHolder) {
            OrderViewHolder h = (OrderViewHolder) holder;
            // The layout position replaces the passed position, and this same index is used both
            // for items and for the previous-row lookup.
            position = h.getLayoutPosition();
            Order order = items.get(position);
            h.itemView.setTag(order);
            h.state.setText(order.statusName == null ? "" : order.statusName);
                // The statusName text is overridden only for status 5 and 8 (已完成) and 9 (已取消).
                // Statuses 3, 4 and 5 each get their own background, and every other status shares
                // status_4.
                switch (order.status) {
                    case 3:
                        h.state.setBackgroundResource(R.drawable.status_1);
                        break;
                    case 4:
                        h.state.setBackgroundResource(R.drawable.status_2);
                        break;
                    case 5:
                        h.state.setBackgroundResource(R.drawable.status_3);
                        h.state.setText("已完成");
                        break;
                    default:
                        h.state.setBackgroundResource(R.drawable.status_4);
                        if (order.status == 9) {
                            h.state.setText("已取消");
                        } else if (order.status == 8) {
                            h.state.setText("已完成");
                        }
                        break;
                }
            if (order.senderAddress == null) {
                h.sendAddress.setText("");
            } else {
                h.sendAddress.setText(order.senderAddress);
            }

            if (order.itemTypeName == null) {
                h.name.setText("");
            } else {
                h.name.setText(order.itemTypeName);
            }

            String address = "";
            // Type 2 orders show the receiver's mobile and any remark in the receive line. Other
            // orders show the receiver address and choose the tag icon by orderTypeName.
            if (order.expressOrderType == 2) {
                h.typeTag.setImageResource(R.drawable.icon_express_order);
                if (order.receiverMobile != null) {
                    address += order.receiverMobile;
                }
                if (order.receiveRemark != null) {
                    address += " 补充信息：" + order.receiveRemark;
                }
            } else {
                if ("实时订单".equals(order.orderTypeName)) {
                    h.typeTag.setImageResource(R.drawable.icon_rapidly);
                } else {
                    h.typeTag.setImageResource(R.drawable.icon_reservation02);
                }
                if (order.receiverAddress != null) {
                    address = order.receiverAddress;
                }
            }
            h.receiveAddress.setText(address);

            String price = "￥ " + order.projectedRevenue;

            h.price.setText(price);

            String orderTime = order.createTime;
            // The heading is hidden first because holders are recycled; only showDateHeader makes
            // it visible again.
            h.orderTime.setVisibility(View.GONE);
            if (orderTime == null) {
                h.dateTime.setText("");
            } else {
                h.dateTime.setText(orderTime);

                // 与上一条订单年月不同时显示月份标题
                String[] t = orderTime.split("-");
                // The current row needs at least three dash-separated parts (year, month, rest) to
                // get a heading, and the previous row needs two. A previous row whose createTime
                // is null or has no dash always gives a heading. Year and month are compared as
                // trimmed strings.
                if (t.length > 2) {
                    String time = t[0].trim();
                    String month = t[1].trim();
                    if (position == 0) {
                        showDateHeader(h, time, month);
                    } else {
                        String prevTime = items.get(position - 1).createTime;
                        t = prevTime == null ? new String[0] : prevTime.split("-");
                        if (t.length > 1) {
                            String time2 = t[0].trim();
                            String month2 = t[1].trim();
                            if (!time.equals(time2) || !month2.equals(month)) {
                                showDateHeader(h, time, month);
                            }
                        } else {
                            showDateHeader(h, time, month);
                        }
                    }
                }
            }
        }
    }

    /**
     * The year is left out when it matches the holder's current year, giving for example 5月订单
     * instead of the year-prefixed form.
     */
    private void showDateHeader(OrderViewHolder h, String time, String month) {
        if (h.currentYear.equals(time)) {
            h.orderTime.setText(month + "月订单");
        } else {
            h.orderTime.setText(time + "年" + month + "月订单");
        }
        h.orderTime.setVisibility(View.VISIBLE);
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView dateTime;
        TextView orderTime;
        TextView state;
        TextView time;
        TextView sendAddress;
        TextView receiveAddress;
        TextView price;
        ImageView typeTag;
        /**
         * Read once when the holder is built, so a holder keeps comparing against the year in
         * which it was created.
         */
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        private OrderViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            orderTime = (TextView) itemView.findViewById(R.id.tv_order_time);
            state = (TextView) itemView.findViewById(R.id.tv_state);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            sendAddress = (TextView) itemView.findViewById(R.id.tv_send_address);
            receiveAddress = (TextView) itemView.findViewById(R.id.tv_receive_address);
            price = (TextView) itemView.findViewById(R.id.tv_price);
            typeTag = (ImageView) itemView.findViewById(R.id.iv_type_tag);

            sendAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(26.0F));
            receiveAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.toScaledPx(26.0F));

            // Set once per holder. Because it reads the tag at click time, it opens the order
            // currently bound to the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    Context c = v.getContext();
                    if (tag instanceof Order && c instanceof Activity) {
                        Order order = (Order) tag;
                        OrderDetailActivity.start((Activity) c, order.orderId, order.expressOrderType);
                    }
                }
            });
        }
    }
}
