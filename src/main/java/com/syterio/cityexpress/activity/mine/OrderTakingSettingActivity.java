/*
 * Shows the three order-taking settings and lets the user change each one on a detail screen. A
 * tap on any of the three rows starts OrderTakingSettingDetailActivity for a result. Each row
 * passes TYPE 1, 2 or 3 and uses the same number as the request code. When the detail screen
 * returns RESULT_OK, onActivityResult reads the string array stored under TYPE and writes it into
 * the matching text view, so the request code is what ties each reply to its row.
 */
package com.syterio.cityexpress.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

/**
 * 接单设置
 */

public class OrderTakingSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These are set only in onActivityResult in this class, from values the detail screen returns.
     */
    private TextView takeDistanceView, sendDistanceView, districtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tack);
        takeDistanceView = (TextView) findViewById(R.id.tv_take_distance);
        sendDistanceView = (TextView) findViewById(R.id.tv_send_distance);
        districtView = (TextView) findViewById(R.id.tv_distrit);

        findViewById(R.id.rl_take_distance).setOnClickListener(this);
        findViewById(R.id.rl_send_distance).setOnClickListener(this);
        findViewById(R.id.rl_distrit).setOnClickListener(this);
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, -1);

    }

    @Override
    public void onClick(View v) {
        // One intent serves all three rows; only the TYPE extra and the request code differ, and
        // the two must stay equal so onActivityResult can route the reply.
        Intent intent = new Intent(this, OrderTakingSettingDetailActivity.class);
        switch (v.getId()) {
            case R.id.rl_take_distance:
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, 1);


                break;
            case R.id.rl_send_distance:

                intent.putExtra("TYPE", 2);
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_distrit:

                intent.putExtra("TYPE", 3);
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The detail screen reuses the key TYPE for a String array of chosen items; a null
            // array leaves every view unchanged.
            String[] typeContent = data.getStringArrayExtra("TYPE");
            if (typeContent == null) {
                return;
            }
            switch (requestCode) {
                // Distance rows are single choice, so only the first item is shown; an empty array
                // clears the text.
                case 1:
                    if (typeContent.length > 0) {
                        takeDistanceView.setText(typeContent[0]);
                    } else {
                        takeDistanceView.setText("");
                    }
                    break;
                case 2:
                    if (typeContent.length > 0) {
                        sendDistanceView.setText(typeContent[0]);
                    } else {
                        sendDistanceView.setText("");
                    }
                    break;
                case 3:
                    if (typeContent.length > 0) {
                        String c = "";
                        // Appends 、 after each area, so [A, B] gives "A、B、"; the substring below
                        // then drops the final separator to give "A、B".
                        for (int i = 0, len = typeContent.length; i < len; i++) {
                            c = c + typeContent[i] + "、";
                        }
                        c = c.substring(0, c.length() - 1);
                        districtView.setText(c);
                    } else {
                        districtView.setText("");
                    }
                    break;
            }
        }
    }
}
