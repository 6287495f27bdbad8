/*
 * Lists the logged-in account's past invoice applications. onCreate first attaches an empty
 * adapter to the list, then requests the account's invoices. The parsed result replaces
 * mInvoiceList and is handed to the adapter. Nothing is requested when there is no user info or
 * account.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.InvoiceAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Invoice;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_invoice_history)
public class AC_Open_Invoice_History extends BaseActivity {
    @ViewInject(R.id.ListViewInvoice)
    private ListView mListView;
    /**
     * This starts as an empty list and is replaced wholesale by the Gson result, which can be
     * null.
     */
    private List<Invoice> mInvoiceList;
    private InvoiceAdapter mInvoiceAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
        getInvoiceHistory();
    }

    private void initView() {
        mInvoiceList=new ArrayList<Invoice>();
        // The adapter is attached before any data arrives, so the list shows empty until the
        // response is applied.
        mInvoiceAdapter=new InvoiceAdapter(mContext);
        mListView.setAdapter(mInvoiceAdapter);
    }

    private void getInvoiceHistory() {
        // Without user info or an account, the method returns quietly: no request is sent and no
        // message is shown.
        if (UserManager.getUserInfo() == null || UserManager.getUserInfo().getAccount() == null) {
            return;
        }
        Map<String, String> map = new TreeMap<String, String>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        RequestParams requestParams = HttpUtil.getRequestParams(map);
        HttpUtil.get("http://www.delivery-api.example:6161/Arrive/invoiceController/getInvoiceByAccountId", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json=responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state=jsonObject.getInt("state");
                    if(Constant.checkStatus(mContext,state)){
                        String response_data_key=jsonObject.getString("response_data_key");
                        // The TypeToken keeps the generic element type, so Gson builds Invoice
                        // objects rather than maps.
                        mInvoiceList= gson.fromJson(response_data_key,new TypeToken<List<Invoice>>(){}.getType());
                        // A null or empty result only shows a toast and leaves the adapter's
                        // earlier data in place; notifyDataSetChanged still runs in both branches.
                        if(mInvoiceList==null || mInvoiceList.size()==0){
                            ToastUtils.showMessage(mContext,"无数据");
                        }else{
                            mInvoiceAdapter.setData(mInvoiceList);
                        }
                        mInvoiceAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(mContext,"查询开票历史失败!");
            }

            @Override
            public void onFinish()
            {

            }
        });
    }

}
