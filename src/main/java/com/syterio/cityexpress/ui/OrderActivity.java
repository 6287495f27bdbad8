/*
 * Base activity for screens that show one order, found by the id passed in the orderId extra.
 * onCreate closes the screen if the id is missing and sends the user to login if they are not
 * logged in; otherwise it calls Order.getOrderById with this activity's Handler. handleMessage
 * shows the progress dialog on what 1, dismisses it on what 2, and passes the order to loaded on
 * what 0 or to reloaded on what 9. A fetch is retried when the subclass throws.
 */
package com.syterio.cityexpress.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.utils.ToastUtils;

public abstract class OrderActivity extends BaseActivity implements Handler.Callback {

    private String id;
    private ProgressDialog dialog;
    private Handler handler;
    /**
     * Retries after a subclass failed to handle an order. It is reset at each new load and
     * incremented before the check, so up to three retries follow the first attempt.
     */
    private int count = 0;

    /**
     * Starts a new load whose result arrives as what 9 and goes to reloaded instead of loaded.
     */
    public void reload() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("\u6b63\u5728\u52a0\u8f7d");
        count = 0;
        Order.getOrderById(id, mContext, handler, 9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before it is passed to getOrderById.
        handler = new Handler(this);
        id = getIntent().getStringExtra("orderId");
        if (id == null) {
            ToastUtils.showMessage(mContext, "orderId \u4e3a\u7a7a");
            finish();
            return;
        }
        // When the user is not logged in, nothing is loaded and the activity is not finished.
        if (!UserManager.isLogin()) {
            UIHelper.showLogin(mContext);
        } else {
            dialog = new ProgressDialog(this);
            dialog.setMessage("\u6b63\u5728\u52a0\u8f7d");
            count = 0;
            Order.getOrderById(id, mContext, handler);
        }
    }

    public abstract void loaded(Order order);


    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                dialog.show();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 0:
                Order order = (Order) message.obj;
                try {
                    loaded(order);
                } catch (Exception e) {
                    e.printStackTrace();
                    count++;
                    if (count <= 3)
                        Order.getOrderById(id, mContext, handler);
                }
                break;

            case 9:
                Order o = (Order) message.obj;
                try {
                    reloaded(o);
                } catch (Exception e) {
                    e.printStackTrace();
                    count++;
                    if (count <= 3)
                        Order.getOrderById(id, mContext, handler, 9);
                }
                break;

        }
        return true;
    }
    /**
     * Does nothing by default; subclasses that call reload override it.
     */
    protected void reloaded(Order order) {

    }
}
