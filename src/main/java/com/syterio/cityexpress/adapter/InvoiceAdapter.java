/*
 * Binds one invoice history row with company, code and number, plus the date in year-month-day
 * form.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Invoice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 开票历史列表
 */
public class InvoiceAdapter extends CommonAdapter<Invoice> {
    /**
     * One formatter per adapter, using the device locale. getDate is passed to new Date, so it is
     * treated as milliseconds since the epoch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public InvoiceAdapter(Activity context) {
        super(context, null, R.layout.item_lv_invoice);
    }

    @Override
    public void convert(ViewHolder holder, Invoice invoice) {
        TextView tv_business = holder.getView(R.id.id_tv_business);
        tv_business.setText(invoice.getBusiness());
        TextView tv_code = holder.getView(R.id.id_tv_code);
        tv_code.setText(invoice.getCode());
        TextView tv_number = holder.getView(R.id.id_tv_number);
        tv_number.setText(invoice.getNumber());
        TextView tv_date = holder.getView(R.id.id_tv_date);
        tv_date.setText(dateFormat.format(new Date(invoice.getDate())));
    }
}
