/*
 * Offers seven education levels as text views and returns the text of the tapped one to the
 * caller. Each tap stores the label in xueli, puts it in the "xueli" extra, sets RESULT_OK and
 * finishes, so a single choice ends the screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.ui.BaseActivity;

public class AC_ChooseEducation extends BaseActivity implements View.OnClickListener {
    // 7 学历
    private TextView[] mTextViewXueli = new TextView[7];

    // 选择的学历
    private String xueli;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_education);
        initView();
    }

    /**
     * Slot i gets the view with id xueli(i+1); every slot must be filled before the loop below
     * registers the listeners.
     */
    private void initView() {
        mTextViewXueli[0] = (TextView) findViewById(R.id.xueli1);
        mTextViewXueli[1] = (TextView) findViewById(R.id.xueli2);
        mTextViewXueli[2] = (TextView) findViewById(R.id.xueli3);
        mTextViewXueli[3] = (TextView) findViewById(R.id.xueli4);
        mTextViewXueli[4] = (TextView) findViewById(R.id.xueli5);
        mTextViewXueli[5] = (TextView) findViewById(R.id.xueli6);
        mTextViewXueli[6] = (TextView) findViewById(R.id.xueli7);
        for (TextView tv : mTextViewXueli) {
            tv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {// 7 学历
        // Maps each id to its array slot, such as xueli3 to index 2, and takes that view's current
        // text.
        switch (v.getId()) {
            case R.id.xueli1:
                xueli = mTextViewXueli[0].getText().toString();
                break;
            case R.id.xueli2:
                xueli = mTextViewXueli[1].getText().toString();
                break;
            case R.id.xueli3:
                xueli = mTextViewXueli[2].getText().toString();
                break;
            case R.id.xueli4:
                xueli = mTextViewXueli[3].getText().toString();
                break;
            case R.id.xueli5:
                xueli = mTextViewXueli[4].getText().toString();
                break;
            case R.id.xueli6:
                xueli = mTextViewXueli[5].getText().toString();
                break;
            case R.id.xueli7:
                xueli = mTextViewXueli[6].getText().toString();
                break;
            default:
                break;
        }
        // The result is sent and the screen finished on every click, whichever case matched.
        Intent intent = new Intent();
        intent.putExtra("xueli", xueli);
        setResult(RESULT_OK, intent);
        finish();

    }

}
