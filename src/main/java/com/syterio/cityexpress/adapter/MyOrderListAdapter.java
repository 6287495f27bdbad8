/*
 * Binds one sent order per row: booking time to the minute, start and destination each shown as
 * city plus detail, and the delivery fee.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.utils.SystemTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发单列表：下单时间、起点、终点和运费
 */
public class MyOrderListAdapter extends CommonAdapter<Order> {
    /**
     * getBookDate is passed to new Date, so it is treated as milliseconds since the epoch,
     * formatted in the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public MyOrderListAdapter(Activity context) {
        super(context, null, R.layout.item_lv_my_order);
    }

    @Override
    public void convert(ViewHolder holder, Order order) {
        TextView tv_book_date = holder.getView(R.id.id_tv_book_date);
        tv_book_date.setText(dateFormat.format(new Date(order.getBookDate())));
        TextView tv_start = holder.getView(R.id.id_tv_start);
        tv_start.setText(order.getStartPointCity() + " " + order.getStartPointDetail());
        TextView tv_end = holder.getView(R.id.id_tv_end);
        tv_end.setText(order.getDestinationCity() + " " + order.getDestinationDetail());
        TextView tv_homeDeliveryFee = holder.getView(R.id.id_tv_homeDeliveryFee);
        // The numeric fee becomes text through + "" because formatMoney takes a String; 2 is its
        // second argument.
        tv_homeDeliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee() + "", 2));
    }
}
