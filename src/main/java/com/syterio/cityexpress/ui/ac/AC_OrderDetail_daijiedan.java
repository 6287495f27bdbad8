/*
 * Shows an order that is still waiting to be taken and lets the viewer act on it, depending on
 * whether they booked it and on their account's role. An order is first read from the launching
 * intent. The parent class later passes one to loaded, which fills every view through init and
 * wires the buttons. The booker can edit, cancel or republish the order, while a personal-role
 * account that did not book it can grab it from the action bar's home button. Grab and republish
 * each post a signed TreeMap of parameters and report the server's answer in a toast.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.SystemTool;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.widget.TextDrawable;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields stay null until
 * ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.ac_order_detail_daijiedan)
public class AC_OrderDetail_daijiedan extends OrderActivity implements View.OnClickListener {

    @ViewInject(R.id.id_tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.TextViewOrderStatus)
    private TextView tv_order_status;
    @ViewInject(R.id.id_tv_appointment_type)
    private TextView tv_appointment_type;
    @ViewInject(R.id.id_tv_appointment_date)
    private TextView  tv_appointment_date;
    @ViewInject(R.id.id_modify)
    private TextView tv_modify;
    @ViewInject(R.id.id_order_cancel)
    private TextView  tv_order_cancel;
    @ViewInject(R.id.id_tv_homeDeliveryFee)
    private TextView  tv_homeDaliveryFee;
    @ViewInject(R.id.id_tv_book_name)
    private TextView  tv_book_name;
    @ViewInject(R.id.id_ibtn_book_msg)
    private ImageButton ibtn_book_msg;
    @ViewInject(R.id.id_ibtn_book_tel)
    private ImageButton ibtn_book_tel;
    @ViewInject(R.id.id_tv_book_tel)
    private TextView  tv_book_tel;
    @ViewInject(R.id.id_tv_receiver_name)
    private TextView  tv_receiver_name;
    @ViewInject(R.id.id_ibtn_receiver_msg)
    private ImageButton ibtn_receiver_msg;
    @ViewInject(R.id.id_ibtn_receiver_tel)
    private ImageButton ibtn_receiver_tel;
    @ViewInject(R.id.id_tv_receiver_tel)
    private TextView  tv_receiver_tel;
    @ViewInject(R.id.id_tv_book_address)
    private TextView  tv_book_address;
    @ViewInject(R.id.id_tv_receiver_address)
    private TextView  tv_receiver_address;
    @ViewInject(R.id.TextViewGoodName)
    private TextView  tv_goodsName;
    @ViewInject(R.id.TextViewRemark)
    private TextView  tv_remarks;
    @ViewInject(R.id.TextViewMoney)
    private TextView  tv_price;
    @ViewInject(R.id.TextViewWeight)
    private TextView  tv_volume;


    /**
     * The current order: set from the intent, replaced by init, replaced again by the server's
     * copy after a successful grab, and read by every handler below.
     */
    private Order order;
    private AlertDialog alertDialog;
    /**
     * Text view of the action-bar menu item, assigned only in onCreateOptionsMenu; init and
     * rePushOrder dereference it, so both rely on the options menu having been created first.
     */
    private TextView item;
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Serialized order from the launching intent, so handlers have an order even before loaded
        // supplies a fresh one.
        order = (Order) getIntent().getSerializableExtra("order");
        ViewUtils.inject(this);
        isModify = false;
    }

    @Override
    public void loaded(Order order) {
        init(order);
    }

    private void init(Order o) {
        // A null order closes the screen instead of rendering empty fields.
        if (o == null) {
            finish();
            return;
        }
        order = o;
        //初始化一下标题
        Drawable leftDrawable = getResources().getDrawable(R.mipmap.arrow_back);
        // When the viewer is not the booker and has the PERSONAL role, the back arrow is swapped
        // for a text drawable; tapping it goes to homeOnClick, which grabs the order for exactly
        // this case.
        if (!order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId()) &&
                UserManager.getUserInfo().getAccount().getRoleType() == RoleType.PERSONAL) {
            leftDrawable = new TextDrawable(AC_OrderDetail_daijiedan.this)
                    .setText("抢单")
                    .setTextColor(Color.WHITE);

        }
        ActionBarUtil.init(AC_OrderDetail_daijiedan.this, leftDrawable,
                "接单", -1, false);
        tv_order_id.setText("订单编号  " + order.getId());
        tv_order_status.setText("待接单");
        tv_appointment_type.setText(order.getAppointmentType().getName());
        // Immediate-pickup orders show the booking time rather than the appointment time; both use
        // the pattern month-day hour:minute, for example "03-07 14:05".
        if (order.getAppointmentType() == AppointmentType.IMMEDIATELY) {
            tv_appointment_type.setText("立即取件");
            tv_appointment_date.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getBookDate()));
        } else {
            tv_appointment_date.setText(new SimpleDateFormat("MM-dd HH:mm").format(order.getAppointmentDate()));
        }
        // The fee is turned into a string and passed to SystemTool.formatMoney with 2 as its
        // second argument; the price below is handled the same way.
        tv_homeDaliveryFee.setText(SystemTool.formatMoney(order.getHomeDeliveryFee() + "", 2));
        tv_book_name.setText(order.getBookerName());
        tv_book_tel.setText(order.getBookerContactTel());
        tv_receiver_name.setText(order.getReceiverName());
        tv_receiver_tel.setText(order.getReceiverContactTel());
        tv_book_address.setText(order.getStartPointDetail());
        tv_receiver_address.setText(order.getDestinationDetail());
        tv_goodsName.setText(order.getGoodsName());
        tv_volume.setText(order.getVolume() + "");
        tv_price.setText(SystemTool.formatMoney(order.getPrice() + "", 2));

        // A null or empty remark shows a placeholder word instead of a blank field.
        if (order.getRemark() != null && !order.getRemark().isEmpty()) {
            tv_remarks.setText(order.getRemark());
        } else {
            tv_remarks.setText("无");
        }

        // Only the booker may edit. For anyone else the edit view's whole parent row is hidden,
        // not just the text.
        if (!order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
            ((View) tv_modify.getParent()).setVisibility(View.GONE);
        } else {
            tv_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modify(v);
                }
            });
        }


        tv_order_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCandel(v);
            }
        });

        ibtn_book_msg.setOnClickListener(this);
        ibtn_book_tel.setOnClickListener(this);
        ibtn_receiver_msg.setOnClickListener(this);
        ibtn_receiver_tel.setOnClickListener(this);


        //自己下的订单，重新发布后5分钟内不能再次发布

        if (order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
            item.setText("发布");
            // The window is 5 * 60 * 1000 = 300000 ms. If the order was republished 200000 ms ago,
            // the item is greyed and disabled; at 300000 ms or more it stays enabled.
            if (System.currentTimeMillis() - order.getReBookDate() < 5 * 60 * 1000) {
                item.setTextColor(Color.GRAY);
                item.setEnabled(false);

            }
        } else if (UserManager.getUserInfo().getAccount().getRoleType() != RoleType.PERSONAL) {
            item.setText("\t\t\t\t");
            item.setEnabled(false);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The item starts with white text; init later changes its text and enabled state according
        // to who is viewing.
        item = ActionBarUtil.initMenuItem(menu, R.id.item1, AC_OrderDetail_daijiedan.this, "后退", false);
        item.setTextColor(Color.WHITE);
        return true;
    }

    @Override
    public void homeOnClick(View v) {
        super.homeOnClick(v);
        // There are three cases. A personal non-booker grabs the order, and the booker simply
        // leaves. Any other non-booker gets only the parent's handling.
        if (!order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
            if (UserManager.getUserInfo().getAccount().getRoleType() == RoleType.PERSONAL) {
                grabOrder();
            }
        } else {
            finish();
        }
    }


    /**
     * 抢单
     */
    public void grabOrder() {
        // TreeMap keeps the keys sorted (accessToken, accountId, orderId) when the map is handed
        // to HttpUtil.getRequestParamsSign.
        Map<String, String> map = new TreeMap<>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        map.put("orderId", order.getId());
        RequestParams requestParams = HttpUtil.getRequestParamsSign(map);

        HttpUtil.post("http://www.courier-service.example:6161/Arrive/orderController/grabOrder", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Result<Order> result = Result.parsResult(responseInfo.result, Order.class);
                // State 0 means success. The returned order replaces the local one and is passed
                // to the pickup-detail screen. The same intent is also set as this screen's result
                // before it finishes.
                if (result.state == 0) {
                    ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "抢单成功");
                    order = result.t;
                    Intent intent = new Intent(AC_OrderDetail_daijiedan.this, Ac_OrderDetail_daiqujian_person.class);
                    intent.putExtra("order", order);
                    intent.putExtra("orderId", order.getId());
                    startActivity(intent);
                    setResult(RESULT_OK, intent);
                    finish();
                } else  {
                    // A non-zero state shows the server's description; this screen stays open so
                    // the user can retry.
                    ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "抢单失败：" + result.description);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows the error string that the callback received.
                ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "抢单失败" + s);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Opens the order form with the current order and closes this screen, so the edited order is
     * not shown here afterwards.
     */
    public void modify(View v) {
        Intent intent = new Intent(this, AC_Orders.class);
        intent.putExtra("order", order);
        startActivity(intent);
        finish();
    }

    /**
     * 取消订单对话框的提示内容
     */
    static String showContent(Order order) {
        String conent = "您确定现在取消嘛？";

        PayType payType = order.getPayType();
        OrderStatus orderStatus = order.getStatus();
        if (payType == PayType.IT_PAY) {
            if (orderStatus == OrderStatus.ORDER_SINGIN) {
                conent = "您的快递已经寄出，现在取消嘛？\r\n取消之后，快递将送回给寄件人，该订单是到付，同时您需要支付相关的快递费用！";
            }
        } else {
            if (orderStatus == OrderStatus.WAIT_FOR_CHOICE||orderStatus == OrderStatus.ORDER_PAIED) {
                conent = "您确定现在取消嘛？\r\n取消之后，快递费用将退回寄件人！";
            } else if (orderStatus.ordinal() > OrderStatus.WAIT_FOR_CHOICE.ordinal()
                    && orderStatus.ordinal() < 7) {
                conent = "您的快递已经寄出，现在取消嘛？\r\n取消之后，快递将送回给寄件人，该订单是寄付，相关快递费用不予退还！";
            }
        }
        return conent;
    }


    /**
     * 取消订单
     *
     * @param v
     */
    public void orderCandel(View v) {
        // The dialog is kept in a field so both button handlers can dismiss it. Confirming hands
        // the order to UIHelper.showCancelOrder; declining only closes the dialog.
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("取消订单")
                .setMessage(showContent(order))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        UIHelper.showCancelOrder(mContext, order);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void ItemOnClick(View v) {
        super.ItemOnClick(v);
        if (!order.getBooker().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
            if (UserManager.getUserInfo().getAccount().getRoleType() != RoleType.USER) {
                finish();
            }
        } else {
            // 发布
            rePushOrder();
        }

    }


    public void rePushOrder() {
        // The five-minute check repeats at tap time. A tap inside the window only greys out and
        // disables the item, and nothing is sent.
        if (System.currentTimeMillis() - order.getReBookDate() < 5 * 60 * 1000) {
            item.setTextColor(Color.GRAY);
            item.setEnabled(false);
        } else {
            Map<String, String> map = new TreeMap<String, String>();
            Gson gson = new Gson();
            // The whole order is sent as JSON made by Gson under the key orderJson, together with
            // the signed account id and token.
            String json = gson.toJson(order);
            map.put("orderJson", json);
            map.put("accountId", UserManager.getUserInfo().getAccount().getId());
            map.put("accessToken", UserManager.getUserInfo().getToken());
            RequestParams params = HttpUtil.getRequestParamsSign(map);

            HttpUtil.post("http://www.courier-service.example:6161/Arrive/orderController/rePublishOrder", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Result result = Result.parsResult(responseInfo.result);
                    if (result.state == 0) {
                        ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "发布成功");
                        // After a successful republish the item is disabled, so this screen cannot
                        // send a second republish.
                        item.setTextColor(Color.GRAY);
                        item.setEnabled(false);
                    } else {
                        // A non-zero state leaves the item enabled and shows the server's
                        // description.
                        ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "发布失败：" + result.description);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.showMessage(AC_OrderDetail_daijiedan.this, "发布失败：" + s);

                }

                @Override
                public void onFinish() {

                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Calls and messages use the numbers currently shown in the text views, which init filled
        // from the order's contact numbers.
        switch (v.getId()) {
            case R.id.id_ibtn_book_tel:
                UIHelper.telPhone(mContext, tv_book_tel.getText().toString());
                break;
            case R.id.id_ibtn_book_msg:
                UIHelper.sms(mContext, tv_book_tel.getText().toString());
            break;

            case R.id.id_ibtn_receiver_tel:
                UIHelper.telPhone(mContext, tv_receiver_tel.getText().toString());
                break;
            case R.id.id_ibtn_receiver_msg:
                UIHelper.sms(mContext, tv_receiver_tel.getText().toString());
                break;
            default:
                break;
        }
    }
}
