/*
 * Shows a logged-in user's orders in four pull-to-refresh lists, one for each order status, laid
 * out as pages of a ViewPager and mirrored by a RadioGroup of tabs. The shared field index names
 * the visible tab, and tab clicks, page swipes, pull gestures and item clicks all read it to pick
 * the adapter, list and status they act on. loadNetData sends a GET with the account, token and
 * status. Its callback either replaces that tab's rows when lastOrderDate is null, or appends the
 * next page when lastOrderDate carries the last order's book date. ListAdapter turns each Order
 * into one row of the item layout.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.CommonAdapter;
import com.syterio.cityexpress.adapter.ViewHolder;
import com.syterio.cityexpress.adapter.ViewPagerAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * received order history
 */
@ContentView(R.layout.ac_order_history)
public class Ac_Order_History extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    /**
     * adapter collection
     */
    private List<ListAdapter> adapters;

    // pull to refresh listView collection
    private List<View> views;

    @ViewInject(R.id.id_vp_order)
    private ViewPager vp_order;

    @ViewInject(R.id.id_rg_tab)
    private RadioGroup rg_tab;

    /**
     * Position of the current tab, from 0 to 3; it indexes both adapters and views, whose orders
     * match the pages and the radio buttons.
     */
    private int index;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    /**
     * Builds the four lists, their adapters and the pager, then links pager and tabs so that each
     * keeps the other and index in step.
     */
    private void initView() {
        views = new ArrayList<>();
        final PullToRefreshListView lv_daiqujian = new PullToRefreshListView(
                this);
        final PullToRefreshListView lv_daiqianshou = new PullToRefreshListView(
                this);
        final PullToRefreshListView lv_yiqianshou = new PullToRefreshListView(
                this);
        final PullToRefreshListView lv_yiquxiao = new PullToRefreshListView(
                this);

        // Every list reports to this activity, so the callbacks cannot tell which list fired and
        // use index instead.
        lv_daiqianshou.setOnRefreshListener(this);
        lv_daiqujian.setOnRefreshListener(this);
        lv_yiqianshou.setOnRefreshListener(this);
        lv_yiquxiao.setOnRefreshListener(this);

        lv_daiqianshou.setOnItemClickListener(this);
        lv_daiqujian.setOnItemClickListener(this);
        lv_yiqianshou.setOnItemClickListener(this);
        lv_yiquxiao.setOnItemClickListener(this);

        lv_daiqianshou.setDividerDrawable(new ColorDrawable(Color.WHITE));
        lv_daiqujian.setDividerDrawable(new ColorDrawable(Color.WHITE));
        lv_yiqianshou.setDividerDrawable(new ColorDrawable(Color.WHITE));
        lv_yiquxiao.setDividerDrawable(new ColorDrawable(Color.WHITE));


        // BOTH enables pull-down, which reloads the first page, and pull-up, which fetches the
        // next page.
        lv_daiqianshou.setMode(PullToRefreshBase.Mode.BOTH);
        lv_daiqujian.setMode(PullToRefreshBase.Mode.BOTH);
        lv_yiqianshou.setMode(PullToRefreshBase.Mode.BOTH);
        lv_yiquxiao.setMode(PullToRefreshBase.Mode.BOTH);

        // The add order fixes each list's page position and must match the order of the adapters
        // and the radio buttons.
        views.add(lv_daiqianshou);
        views.add(lv_daiqujian);
        views.add(lv_yiqianshou);
        views.add(lv_yiquxiao);

        // The adapters must exist before setAdapter below, because initData is what fills the
        // adapters list.
        initData();

        lv_daiqianshou.setAdapter(adapters.get(0));
        lv_daiqujian.setAdapter(adapters.get(1));
        lv_yiqianshou.setAdapter(adapters.get(2));
        lv_yiquxiao.setAdapter(adapters.get(3));

        vp_order.setAdapter(new ViewPagerAdapter(views));
        vp_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When a tab click has already set index and moved the pager here, this returns
                // early, so the tab handler is not run a second time.
                if (index == position)
                    return;
                index = position;
                // Checking the matching radio button keeps the tab bar in step with a swiped page.
                rg_tab.getChildAt(position).performClick();

                loadNetData(null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                // Assumes the radio buttons have consecutive ids in child order; if the first id
                // is X and the button with id X+2 is checked, index becomes 2.
                index = (checkedId - rg_tab.getChildAt(0).getId());
                loadNetData(null);
                // Moves the pager to match the tab; onPageSelected then sees the same index and
                // returns early.
                vp_order.setCurrentItem(index);
            }
        });

        // select first radioButton
        rg_tab.getChildAt(0).performClick();
        loadNetData(null);
    }

    /**
     * init adapters
     */
    private void initData() {
        // One adapter per tab, each starting with its own empty list.
        adapters = new ArrayList<>();
        adapters.add(new ListAdapter(this));
        adapters.add(new ListAdapter(this));
        adapters.add(new ListAdapter(this));
        adapters.add(new ListAdapter(this));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A null date makes loadNetData replace the tab's rows with the first page.
        loadNetData(null);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The book date of the last loaded order acts as the paging cursor for the next request.
        List<Order> orderList = adapters.get(index).getData();
        if (orderList != null && orderList.size() > 0) {
            String lastTime = orderList.get(orderList.size() - 1).getBookDate()
                    + "";
            loadNetData(lastTime);
        } else {
            ((PullToRefreshListView) views.get(index)).onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        // skip to order
        Order order = adapters.get(index).getData().get(position - 1);
        // The click position is reduced by one before indexing the adapter's data, so position 1
        // opens the first order.
        UIHelper.showOrderDetail(this, order);

    }

    /**
     * get net data
     */
    private void loadNetData(String lastOrderDate) {
        // When no user is logged in, nothing is requested.
        if (UserManager.isLogin()) {
            OrderStatus status = null;
            // 0 wait for pick 1 waitting for delivery 2 finish order; 3 canceled order;
            switch (index) {
                case 0:// wait for pick goods
                    status = OrderStatus.WAIT_FOR_CHOICE;
                    break;
                case 1:// wait for delivery
                    status = OrderStatus.ORDER_PAIED;
                    break;
                case 2:// finish order
                    status = OrderStatus.ORDER_ACCOMPLISHED;
                    break;
                case 3:// canceled order
                    status = OrderStatus.ORDER_BEEN_CANCELED;
                    break;
            }
            // Builds the query from the logged-in user's account id and token, plus the status
            // chosen by the current tab.
            User user = UserManager.getUserInfo();
            String accountId = user.getAccount().getId();
            String accessToken = user.getToken();
            String statusStr = String.valueOf(status);

            Map<String, String> paramsMap = new TreeMap<>();
            paramsMap.put("accountId", accountId);
            paramsMap.put("pageIndex", "0");
            paramsMap.put("accessToken", accessToken);
            paramsMap.put("status", statusStr);
            // Null on a fresh load; otherwise the cursor date as a string.
            paramsMap.put("lastOrderDate", lastOrderDate);

            RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);
            // The tab is captured now so that a reply arriving after the user switches tabs still
            // updates the list that asked for it.
            final int reqIndex = index;
            HttpUtil.get("http://cityexpress.example:6161/Arrive/orderController/getCourierOrders", requestParams,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                int state = jsonObject.getInt("state");
                                // Rows are only parsed when Constant.checkStatus accepts the state
                                // code.
                                if (Constant.checkStatus(mContext, state)) {
                                    String response_data_key = jsonObject
                                            .getString("response_data_key");

                                    // The value under response_data_key is parsed as a JSON array
                                    // of Order.
                                    List<Order> tempList = gson.fromJson(response_data_key,
                                            new TypeToken<List<Order>>() {
                                            }.getType());
                                    // An empty page clears the list only on a fresh load; while
                                    // paging, the rows already shown are kept, and the toast is
                                    // shown in both cases.
                                    if (tempList.size() == 0) {
                                        if (lastOrderDate == null) {
                                            adapters.get(reqIndex).clear();
                                            adapters.get(reqIndex).notifyDataSetChanged();
                                        }
                                        ToastUtils.showMessage(mContext, "没有数据了");
                                        return;
                                    }
                                    // A fresh load replaces the rows, and a paged load appends
                                    // them after the existing ones.
                                    if (lastOrderDate == null) {
                                        adapters.get(reqIndex).clear();
                                        adapters.get(reqIndex).addAllData(tempList);
                                    } else {
                                        adapters.get(reqIndex).addAllData(tempList);
                                    }

                                    adapters.get(reqIndex).notifyDataSetChanged();

                                }
                            } catch (Exception e) {
                                // JSON or parsing errors land here and show the same toast as a
                                // network failure.
                                e.printStackTrace();
                                ToastUtils.showMessage(mContext, "加载失败");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showMessage(mContext, "加载失败");
                        }

                        @Override
                        public void onFinish() {
                            ((PullToRefreshListView) views.get(reqIndex))
                                    .onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * Binds an Order to the item_order row, with the grab area hidden.
     */
    private class ListAdapter extends CommonAdapter<Order> {

        public ListAdapter(Context context) {
            // Each adapter starts with its own empty list that the loader later fills.
            super(context, new ArrayList<Order>(), R.layout.item_order);
        }

        @Override
        public void convert(ViewHolder holder, Order order) {
            // order create time
            DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            String time = dateFormat.format(new Date(order.getBookDate()));
            TextView textViewOrderTime = holder.getView(R.id.textViewOrderTime);
            textViewOrderTime.setText(time);


            TextView id_tv_appointment_date = holder
                    .getView(R.id.id_tv_appointment_date);
            TextView id_tv_homeDeliveryFee = holder
                    .getView(R.id.id_tv_homeDeliveryFee);
            TextView id_tv_start = holder.getView(R.id.id_tv_start);
            TextView id_tv_end = holder.getView(R.id.id_tv_end);
            TextView id_tv_distance_to_end = holder
                    .getView(R.id.id_tv_distance_to_end);
            TextView id_tv_remarks = holder.getView(R.id.id_tv_remarks);
            LinearLayout LinearLayoutGrab = holder.getView(R.id.LinearLayoutGrab);
            // The grab controls never appear in this list.
            LinearLayoutGrab.setVisibility(View.GONE);

            AppointmentType mAppointmentType = order.getAppointmentType();
            // Type index 0 shows only the type name, and index 1 adds the formatted book time
            // after a colon; other indexes leave the text as it is.
            if (mAppointmentType.getIndex() == 0) {
                id_tv_appointment_date.setText(mAppointmentType.getName());
            } else if (mAppointmentType.getIndex() == 1) {
                id_tv_appointment_date.setText(mAppointmentType.getName() + "：" + time);
            }


            // City and detail are joined with no separator.
            id_tv_start.setText(String.format("%s%s", order.getStartPointCity(), order.getStartPointDetail()));
            id_tv_end.setText(String.format("%s%s", order.getDestinationCity(), order.getDestinationDetail()));
            // The fee is shown with two decimals, so 12.5 becomes ￥12.50.
            id_tv_homeDeliveryFee.setText(String.format("￥%.2f",
                    order.getHomeDeliveryFee()));
            // The distance is rounded to two decimals, so 3.456 is shown as 3.46.
            id_tv_distance_to_end.setText(String.format("配送距离   %.2f千米",
                    order.getDistance()));
            // The remark's parent view is hidden when the remark is empty and shown again
            // otherwise, since a row's views are reused.
            if (StringUtils.isEmpty(order.getRemark()))
                ((View) id_tv_remarks.getParent()).setVisibility(View.GONE);
            else {
                ((View) id_tv_remarks.getParent()).setVisibility(View.VISIBLE);
                id_tv_remarks.setText(order.getRemark());
            }
        }
    }

}
