/*
 * GridView that asks to be as tall as all its rows, so inside a scrolling parent it shows every
 * item instead of scrolling itself.
 */
package com.syterio.cityexpress.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，高度随内容全部展开（用于ScrollView中）
 */
public class MGridView extends GridView {

    public MGridView(Context context) {
        super(context);
    }

    public MGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
        // and Integer.MAX_VALUE itself would not fit the size field.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
