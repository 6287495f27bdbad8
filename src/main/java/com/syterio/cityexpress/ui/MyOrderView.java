/*
 * Shows one tab of the user's orders as a pull-to-refresh list, filtered by a server status string
 * picked from the tab position. The constructor picks the status and builds the list; a pull, or
 * either public loadNetData overload, starts the list's refresh. The refresh listener calls the
 * private loadNetData with null for the first page, or with the last order's book date to fetch
 * the next page. The response callback either replaces orderList or appends to it, hands the list
 * to the adapter and ends the refresh in onFinish. orderList and the isClear flag are shared
 * between the public entry points and that asynchronous callback, so a clear asked for through
 * loadNetData(true) only happens when the next response arrives.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.MyOrderListAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MyOrderView extends FrameLayout {

    /**
     * Orders shown by the adapter. Null until the first non-empty response or the first pull-up; a
     * first-page load replaces it and a next-page load appends to it.
     */
    private List<Order> orderList;
    private MyOrderListAdapter orderListAdapter;
    private PullToRefreshListView mListViewOrder;
    private Activity mContext;
    private String status;
    /**
     * Sent with every request but never changed, so moving through pages depends on lastOrderDate
     * alone.
     */
    private int pageIndex = 1;
    private TextView mTextViewNull;
    private Gson gson;

    /**
     * Positions 0 to 5 each select one status; any other position leaves status null, which
     * String.valueOf later sends as the text "null".
     */
    public MyOrderView(Activity context, int position) {
        super(context);
        mContext = context;
        gson = new Gson();
        switch (position) {
            case 0:
                status = "ORDER_REQUESTED";
                break;
            case 1:
                status = "WAIT_FOR_CHOICE";
                break;
            case 2:
                status = "WAIT_FOR_PAY";
                break;
            case 3:
                status = "ORDER_PAIED";
                break;
            case 4:
                status = "ORDER_ACCOMPLISHED";
                break;
            case 5:
                status = "ORDER_BEEN_CANCELED";
                break;
        }
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.itemview_my_order, null);
        mListViewOrder = (PullToRefreshListView) view.findViewById(R.id.ListViewOrder);
        mListViewOrder.setMode(PullToRefreshBase.Mode.BOTH);// 设置为两头都支持
        mTextViewNull = (TextView) view.findViewById(R.id.TextViewNull);
        orderListAdapter = new MyOrderListAdapter(mContext);
        // orderList is still null at this point; the adapter gets the real list after the first
        // successful load.
        orderListAdapter.setData(orderList);
        mListViewOrder.setAdapter(orderListAdapter);
        mListViewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row position is shifted by one for the list's header row; the catch
                    // swallows an out-of-range index, for example a click on the header or footer
                    // itself.
                    UIHelper.showOrderDetail(mContext, orderList.get(position - 1));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
        // 设置监听器
        mListViewOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down always reloads from the first page by sending no cursor.
                loadNetData(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (orderList == null) {
                    orderList = new ArrayList<>();
                }
                // The last loaded order's book date is the paging cursor; with 10 orders loaded,
                // the 10th order's book date is sent as lastOrderDate.
                int count = orderList.size();
                if (count >= 1) {
                    loadNetData("" + orderList.get(count - 1).getBookDate());
                } else {
                    loadNetData(null);
                }
            }
        });
        addView(view);
    }

    /**
     * Starts the list's refresh without scrolling; the request itself comes from the refresh
     * listener.
     */
    public void loadNetData() {
        mListViewOrder.setRefreshing(false);
    }

    private boolean isClear;

    /**
     * Like loadNetData(), but it also marks the list to be emptied when the next response is
     * handled.
     */
    public void loadNetData(boolean isClear) {
        this.isClear = isClear;
        mListViewOrder.setRefreshing(false);
        orderListAdapter.notifyDataSetChanged();
    }

    /**
     * A null lastOrderDate asks for the first page; otherwise the date acts as the cursor for the
     * following page. The TreeMap orders the parameters by key before HttpUtil builds the request
     * params.
     */
    private void loadNetData(String  lastOrderDate) {
        User user = null;
        // No login check is made here, so a null user or account throws NullPointerException
        // before any request is sent.
        user = UserManager.getUserInfo();
        String accountId = user.getAccount().getId();
        String accessToken = user.getToken();
        String statusStr = String.valueOf(status);
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("accountId", accountId);
        paramsMap.put("pageIndex", "" + pageIndex);
        paramsMap.put("accessToken", accessToken);
        paramsMap.put("status", statusStr);
        paramsMap.put("lastOrderDate", lastOrderDate);
        RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);
        HttpUtil.get("http://www.app-server.example:6161/Arrive/orderController/getMyOrders", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Responses whose state Constant.checkStatus rejects are dropped without
                    // touching the list.
                    if (Constant.checkStatus(mContext, state)) {
                        String response_data_key = jsonObject.getString("response_data_key");
                        List<Order> tempList = gson.fromJson(response_data_key, new TypeToken<List<Order>>() {
                        }.getType());
                        // The pending clear runs before the new data is applied and is reset at
                        // once, so each loadNetData(true) empties the list only once.
                        if (isClear ) {
                            if(orderList!=null)
                                orderList.clear();
                            orderListAdapter.notifyDataSetChanged();
                            isClear = false;
                        }
                        // An empty first page shows the empty hint; an empty next page shows a
                        // toast instead, and the list stays as it was.
                        if (tempList.size() == 0) {
                            if (lastOrderDate == null)
                                mTextViewNull.setVisibility(VISIBLE);
                            else
                                ToastUtils.showMessage(mContext, "\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c\u6bd5");
                        } else {
                            mTextViewNull.setVisibility(INVISIBLE);// 隐藏空提示
                            // A first page replaces the list reference; a later page appends to
                            // the existing list, creating it if needed.
                            if (lastOrderDate == null)
                                orderList = tempList;
                            else {
                                if (orderList == null)
                                    orderList = new ArrayList<Order>();
                                orderList.addAll(tempList);
                            }
                            // The list is passed to the adapter again because the reference may
                            // have just been replaced.
                            orderListAdapter.setData(orderList);
                            orderListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    // JSON or parse errors are only logged; the refresh indicator is still ended
                    // in onFinish.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onFinish() {
                mListViewOrder.onRefreshComplete();// 刷新完毕
            }

        });
    }
}
