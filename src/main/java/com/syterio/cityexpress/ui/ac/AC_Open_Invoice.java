/*
 * Loads the invoice already stored for one order, prefills the form from it, and on commit sends a
 * new invoice application built from the form. onCreate reads the order id from the launching
 * intent before calling init(), because both the lookup request and the later submission use that
 * id. The lookup fills oriInvoice and the visible fields. onClick then checks login, rejects empty
 * fields, builds a fresh Invoice that refers to the order only by id, and posts it as signed JSON.
 * The progress dialog is shared between the submit request's onStart and onFinish callbacks.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Invoice;
import com.syterio.cityexpress.bean.InvoiceType;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

@ContentView(R.layout.ac_open_invoice)
public class AC_Open_Invoice extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.EditTextCode)
    private EditText mEditTextCode;
    @ViewInject(R.id.EditTextCustomer)
    private EditText mEditTextCustomer;
    @ViewInject(R.id.EditTextNumber)
    private EditText mEditTextNumber;
    @ViewInject(R.id.EditTextDate)
    private EditText mEditTextDate;
    @ViewInject(R.id.EditTextBussiness)
    private EditText mEditTextBussiness;
    @ViewInject(R.id.ButtonCommit)
    private Button mButtonCommit;
    @ViewInject(R.id.id_money)
    private TextView id_money;
    /**
     * The order id taken from the intent's "id" extra; it is the lookup key and also the only
     * field set on the Order attached to the submitted invoice.
     */
    private String orderId;
    /**
     * The invoice returned by the lookup; it is used only to prefill the form, because onClick
     * builds a new Invoice instead of editing this one.
     */
    private Invoice oriInvoice;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before init() and setOnClickListener, since both use injected views.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        orderId = intent.getExtras().getString("id");
        init();
        mButtonCommit.setOnClickListener(this);
    }
    private void init() {
        // The TreeMap keeps parameters sorted by key, so accessToken comes before orderId whatever
        // order they are put in.
        Map<String,String> paramsMap=new TreeMap<String, String>();
        paramsMap.put("orderId", orderId);
        paramsMap.put("accessToken", UserManager.getUserInfo().getToken());
        RequestParams requestParams= HttpUtil.getRequestParams(paramsMap);
        HttpUtil.get("http://www.delivery-api.example:6161/Arrive/invoiceController/getInvoiceByOrderId", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json=responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state=jsonObject.getInt("state");
                    // Fields are filled only when Constant.checkStatus accepts the state;
                    // otherwise the form stays empty.
                    if(Constant.checkStatus(mContext,state)){
                        String data=jsonObject.getString("response_data_key");
                        oriInvoice= gson.fromJson(data,Invoice.class);
                        mEditTextBussiness.setText(oriInvoice.getBusiness());
                        mEditTextCode.setText(oriInvoice.getCode());
                        mEditTextNumber.setText(oriInvoice.getNumber());
                        // The stored date is epoch milliseconds, shown as a four-digit year, month
                        // and day joined by hyphens, the same pattern onClick parses back.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The amount shown is the home delivery fee of the invoice's nested order,
                        // turned into text by concatenation.
                        id_money.setText(oriInvoice.getOrder().getHomeDeliveryFee()+"");
                        mEditTextDate.setText(dateFormat.format(new Date(oriInvoice.getDate())));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onFinish() {}
        });
    }

    @Override
    public void onClick(View v) {
        if (!UserManager.isLogin()) {
            UIHelper.showLogin(this);
            ToastUtils.showMessage(this, "请先登陆");
            return;
        }
        // Each required field is checked in turn, and the first empty one returns silently with no
        // message; customer is never prefilled, so the user must always type it.
        String customer=mEditTextCustomer.getText().toString();
        if(StringUtils.isEmpty(customer))return;
        String business=mEditTextBussiness.getText().toString();
        if(StringUtils.isEmpty(business))return;
        String code=mEditTextCode.getText().toString();
        if(StringUtils.isEmpty(code))return;
        String number=mEditTextNumber.getText().toString();
        if(StringUtils.isEmpty(number))return;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date2Str = mEditTextDate.getText().toString();
        if (StringUtils.isEmpty(date2Str)) return;
        Invoice invoice=new Invoice();
        // Any exception from these two setters is swallowed, and building continues.
        try {
            invoice.setCustomer(customer);
            invoice.setBusiness(business);
        }catch(Exception e){ }
        invoice.setCode(code);
        invoice.setNumber(number);
        // The Order carries only the id, as a reference to the existing order.
        Order order=new Order();
        order.setId(orderId);
        invoice.setOrder(order);
        invoice.setProposer(UserManager.getUserInfo().getAccount());
        try {
            // A date that does not parse aborts the submission. SimpleDateFormat is lenient by
            // default, so an out-of-range month rolls over instead of failing.
            invoice.setDate(dateFormat.parse(date2Str).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // Every application from this screen is sent as an electronic invoice.
        invoice.setType(InvoiceType.ELECTRON_INVOICE);
        String invoiceJsonString= gson.toJson(invoice);
        Map<String, String> map = new TreeMap<String, String>();
        map.put("invoiceJsonString", invoiceJsonString);
        map.put("accessToken", UserManager.getUserInfo().getToken());
        // The submission uses the signing variant of the parameter builder, while the lookup uses
        // the plain one.
        RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://www.delivery-api.example:6161/Arrive/invoiceController/applyInvoice", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created and shown here and dismissed in onFinish, so it covers the
                // whole request.
                dialog = UIHelper.showHandleDialog(mContext);
                dialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (Constant.checkStatus(mContext, state)) {
                        ToastUtils.showMessage(mContext, "申请成功");
                        // The screen closes only on an accepted state; otherwise it stays open so
                        // the user can retry.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(mContext, "开发票失败");
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }
}
