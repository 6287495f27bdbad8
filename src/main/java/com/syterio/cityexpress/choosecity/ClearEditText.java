/*
 * An EditText with only the XML-inflation constructor, so it behaves like a plain EditText.
 */
package com.syterio.cityexpress.choosecity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 城市列表的搜索输入框
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
