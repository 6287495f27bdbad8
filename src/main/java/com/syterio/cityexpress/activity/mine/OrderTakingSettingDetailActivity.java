/*
 * Lets the user pick values for one order-taking setting and returns them to the caller. The TYPE
 * int extra chooses which list buildItems fills: 1 and 2 give distance options, and 3 gives
 * districts with multi-select turned on. Pressing save reads the selections from the
 * OrderTakeSettingView. With none selected it shows a toast naming the setting; otherwise it
 * returns RESULT_OK with the selections as a String array under the same TYPE key and finishes.
 */
package com.syterio.cityexpress.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.OrderTakeSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 接单设置详情
 */

public class OrderTakingSettingDetailActivity extends BaseActivity {
    private OrderTakeSettingView settingView;
    /**
     * Setting kind read from the intent, -1 when the extra is absent; it drives both the option
     * list and the wording of the empty-selection toast.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tack_detail);
        type = getIntent().getIntExtra("TYPE", -1);
        settingView = (OrderTakeSettingView) findViewById(R.id.setting_item);
        // buildItems also sets the tip text and selection mode on settingView, so settingView must
        // be assigned before this call.
        settingView.setData(buildItems(type));

        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);
        findViewById(R.id.save_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selecteds = settingView.getSelecteds();
                // Type values other than 1 to 3 fall to the default case and get the generic
                // order-condition wording.
                if (selecteds == null || selecteds.isEmpty()) {
                    String msg = "请选择您的";
                    switch (type) {
                        case 1:
                            msg += "理想接单距离";
                            break;
                        case 2:
                            msg += "最大派送距离";
                            break;
                        case 3:
                            msg += "理想派单区域";
                            break;
                        default:
                            msg += "接单条件";
                            break;
                    }
                    showToast(msg, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent();
                // The array is sized from the list, so toArray fills it directly; the caller reads
                // it back with getStringArrayExtra under TYPE.
                intent.putExtra("TYPE", selecteds.toArray(new String[selecteds.size()]));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Returns the options for the given type and sets settingView's tip text to match. Any other
     * type gives an empty list and leaves the tip and selection mode untouched.
     */
    private List<String> buildItems(int type) {
        List<String> data = new ArrayList<>();
        switch (type) {
            case 1:
                data.add("300米以内");
                data.add("500米以内");
                data.add("1公里以内");
                data.add("2公里以内");
                data.add("5公里以内");
                data.add("10公里以内");
                settingView.setTipText("根据您的需求，设定您的理想接单距离");
                break;
            case 2:
                data.add("3公里以内");
                data.add("5公里以内");
                data.add("10公里以内");
                data.add("20公里以内");
                data.add("30公里以内");
                settingView.setTipText("根据您的需求，设定您的最大派送距离");
                break;
            case 3:
                data.add("天河区");
                data.add("白云区");
                data.add("海珠区");
                data.add("越秀区");
                data.add("黄埔区");
                data.add("番禺区");
                data.add("荔湾区");
                data.add("花都区");
                settingView.setTipText("设定派单区域，您可以选择多个派单区域");
                // Only the district list turns this on. Types 1 and 2 keep the view's starting
                // selection mode, and the caller shows only the first returned item for them.
                settingView.setSelectionType(true);
                break;
        }
        return data;
    }
}
