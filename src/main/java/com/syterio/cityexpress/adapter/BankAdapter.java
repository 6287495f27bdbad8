/*
 * Binds one bank card row: the bank image as a drawable resource, the bank name and the card type.
 * It is built with null data, so its rows come from data set later.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Bank;

/**
 * 我的银行卡列表
 */
public class BankAdapter extends CommonAdapter<Bank> {

    public BankAdapter(Activity context) {
        super(context, null, R.layout.item_lv_bank);
    }

    @Override
    public void convert(ViewHolder holder, Bank bank) {
        ImageView iv_bank_img = holder.getView(R.id.id_iv_bank_img);
        // getBankImg is used as a drawable resource id.
        iv_bank_img.setImageResource(bank.getBankImg());
        TextView tv_bank_name = holder.getView(R.id.id_tv_bank_name);
        tv_bank_name.setText(bank.getBankName());
        TextView tv_bank_type = holder.getView(R.id.id_tv_bank_type);
        tv_bank_type.setText(bank.getBankType());
    }
}
