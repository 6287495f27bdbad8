package com.syterio.cityexpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterio.cityexpress.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接单设置选项列表：顶部提示文字，下面每个选项一行，默认单选，可设为多选
 */
public class OrderTakeSettingView extends LinearLayout implements View.OnClickListener {
    private TextView tipView;
    private LinearLayout optionsLayout;
    private boolean multiSelect;

    public OrderTakeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_order_take_setting, this, true);
        tipView = (TextView) findViewById(R.id.tv_setting_tip);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_setting_options);
    }

    public void setData(List<String> data) {
        optionsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String item : data) {
            CheckedTextView option = (CheckedTextView) inflater.inflate(R.layout.item_order_take_setting, optionsLayout, false);
            option.setText(item);
            option.setOnClickListener(this);
            optionsLayout.addView(option);
        }
    }

    public List<String> getSelecteds() {
        List<String> selecteds = new ArrayList<>();
        for (int i = 0, count = optionsLayout.getChildCount(); i < count; i++) {
            CheckedTextView option = (CheckedTextView) optionsLayout.getChildAt(i);
            if (option.isChecked()) {
                selecteds.add(option.getText().toString());
            }
        }
        return selecteds;
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }

    /**
     * @param multi true 多选，false 单选
     */
    public void setSelectionType(boolean multi) {
        multiSelect = multi;
    }

    @Override
    public void onClick(View v) {
        CheckedTextView clicked = (CheckedTextView) v;
        if (multiSelect) {
            clicked.toggle();
        } else {
            // 单选：只保留点中的一项
            for (int i = 0, count = optionsLayout.getChildCount(); i < count; i++) {
                ((CheckedTextView) optionsLayout.getChildAt(i)).setChecked(optionsLayout.getChildAt(i) == clicked);
            }
        }
    }
}
