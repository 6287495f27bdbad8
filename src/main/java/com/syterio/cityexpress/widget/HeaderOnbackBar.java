package com.syterio.cityexpress.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterio.cityexpress.R;

/**
 * Title bar with a back button (id left_btn). The title comes from android:text in the layout, or
 * from setTitleText.
 */
public class HeaderOnbackBar extends RelativeLayout {
    private ImageView leftButton;
    private TextView titleView;

    public HeaderOnbackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.header_onback_bar, this, true);
        leftButton = (ImageView) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.header_title);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
    }

    /**
     * @param iconRes the back button's image; -1 keeps the default one
     */
    public void setOnBackClickListener(View.OnClickListener listener, int iconRes) {
        if (iconRes > 0) {
            leftButton.setImageResource(iconRes);
        }
        leftButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
