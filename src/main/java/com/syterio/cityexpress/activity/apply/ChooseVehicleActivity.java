/*
 * Lets the user pick one vehicle type from two groups of tappable text views and returns its
 * label. Every child of both groups, plus the cancel and confirm buttons, uses this activity as
 * its click listener. Tapping a child highlights it and clears the selection on every other child
 * in both groups. Confirm reads the selected child's text, checking the first group before the
 * second.
 */
package com.syterio.cityexpress.activity.apply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

public class ChooseVehicleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every child of both groups must be a TextView, because getSelectedVehicle casts it to read
     * the label.
     */
    private ViewGroup vehicleGroup1;
    private ViewGroup vehicleGroup2;

    /**
     * Request code 615; the chosen label comes back in the VEHICLE extra.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseVehicleActivity.class);
        activity.startActivityForResult(intent, 615);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vehicle);
        initViews();
    }

    /**
     * A blank vehicle gives RESULT_CANCELED, whether it comes from cancel, from the back arrow or
     * from confirm with nothing selected.
     */
    public void finishWithVehicle(String vehicle) {
        Intent intent = new Intent();

        int result;
        if (AndroidUtils.isNotBlank(vehicle)) {
            result = RESULT_OK;
            intent.putExtra("VEHICLE", vehicle);
        } else {
            result = RESULT_CANCELED;
        }

        setResult(result, intent);
        super.onBackPressed();
    }

    private void initViews() {
        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithVehicle("");
            }
        }, -1);

        vehicleGroup1 = (ViewGroup) findViewOf(R.id.rl_vehicle_1);
        vehicleGroup2 = (ViewGroup) findViewOf(R.id.rl_vehicle_2);
        findViewOf(R.id.btn_cancel).setOnClickListener(this);
        findViewOf(R.id.btn_ensure).setOnClickListener(this);
        bindClickListeners(vehicleGroup1);
        bindClickListeners(vehicleGroup2);
    }

    private void bindClickListeners(ViewGroup group) {
        int count = group.getChildCount();
        for (int index = 0; index < count; index++) {
            group.getChildAt(index).setOnClickListener(this);
        }
    }

    /**
     * Called on both groups for every child tap, so at most one child across both stays selected.
     * The tapped view gets the highlight drawable and all the others a transparent background.
     */
    private void selectVehicle(ViewGroup group, View selectedV) {
        int count = group.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = group.getChildAt(index);
            if (view == selectedV) {
                view.setBackgroundResource(R.drawable.gray_wite_bg);
                view.setSelected(true);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setSelected(false);
            }
        }
    }

    /**
     * Returns the text of the first selected child, or "" if no child is selected.
     */
    private String getSelectedVehicle(ViewGroup group) {
        String vehicle = "";
        int count = group.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = group.getChildAt(index);
            if (view.isSelected()) {
                vehicle = ((TextView) view).getText().toString();
                break;
            }
        }

        return vehicle;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ensure) {
            String vehicle = getSelectedVehicle(vehicleGroup1);
            // If nothing in the first group is selected, any pick must be in the second group.
            if (AndroidUtils.isBlank(vehicle)) {
                vehicle = getSelectedVehicle(vehicleGroup2);
            }
            finishWithVehicle(vehicle);
            return;
        }
        if (v.getId() == R.id.btn_cancel) {
            finishWithVehicle("");
            return;
        }

        // Any other click is a vehicle child; the group that does not hold it simply has all its
        // children cleared.
        selectVehicle(vehicleGroup1, v);
        selectVehicle(vehicleGroup2, v);
    }
}
