package com.syterio.cityexpress.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syterio.cityexpress.R;

/**
 * Loading dialog built entirely in its constructor: it applies the loading style, inflates its
 * layout, keeps a reference to the message text view, and stops a touch outside the window from
 * cancelling it.
 */
public class LoadingDialog extends Dialog {
    private Context context;
    private LayoutInflater inflater;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.uni_loading_dialog_style);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView(){
        // The layout is inflated with a null parent, so the root view's own layout params are not
        // applied before it becomes the content view.
        View view = inflater.inflate(R.layout.uni_loading_dialog_layout, null);
        this.messageView = (TextView) view.findViewById(R.id.uni_loading_dialog_msg_tv);
        this.setContentView(view);
        this.setCanceledOnTouchOutside(false);
    }
}
