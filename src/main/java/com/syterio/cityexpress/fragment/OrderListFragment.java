/*
 * Shows one paged list of orders fetched from a url given to newInstance; pull-to-refresh reloads
 * page 1, and scrolling to the bottom fetches the next page. loadOrders sends pageNo with a page
 * size of 10. On success the server's currentPage becomes both pageNo and loadedPageNo; page 1
 * replaces the list, later pages append, and the footer state and empty view follow the total
 * count. On error pageNo rolls back to loadedPageNo so the next load-more retries the same page.
 * The url and pageNo are saved to instance state, because the url is held in a field rather than
 * in the arguments.
 */
package com.syterio.cityexpress.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.OrderListAdapter;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.model.bean.Order;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.view.pull2refresh.OnRecycleScrollListener;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;
import com.syterio.cityexpress.view.pull2refresh.SelfHeaderViewManager;

import java.util.Map;

import okhttp3.Call;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment {
    private OrderListAdapter adapter;
    private boolean destroyed;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page to request next, counted from 1.
     */
    private int pageNo = 1;
    /**
     * Page confirmed by the last successful response; 0 before any.
     */
    private int loadedPageNo = 0;
    /**
     * Set only by newInstance or from saved state; while it is null, loadOrders shows a toast and
     * sends nothing.
     */
    private String url;
    private Call orderCall;
    private LinearLayout emptyView;
    private OnRecycleScrollListener scrollListener;

    public static OrderListFragment newInstance(String url) {
        OrderListFragment f = new OrderListFragment();
        // A null url leaves the field unset, so loading only toasts unless saved state supplies
        // one.
        if (url != null) f.setUrl(url);
        return f;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void saveState(Bundle outState) {
        outState.putInt("PAGENO", pageNo);
        outState.putString("URL", url);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A url already set is kept; the saved one only fills a missing value, as when the
            // system recreates the fragment through its no-argument constructor.
            if (url == null) url = savedInstanceState.getString("URL");
            pageNo = savedInstanceState.getInt("PAGENO", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState also runs in onCreateView, onViewCreated and onActivityCreated; it only
        // reads the bundle, so repeated calls give the same result.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        restoreState(savedInstanceState);
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        restoreState(savedInstanceState);

        initViews(view);

        destroyed = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
        // Whatever page was restored, the first load always starts again from page 1.
        pageNo = 1;

        loadOrders();
    }



    @Override
    public void onDestroyView() {
        // Removing the listener and cancelling the call keep a late scroll or response from
        // loading into a dead view.
        recyclerView.removeOnScrollListener(scrollListener);
        HttpRequest.cancelCall(orderCall);
        destroyed = true;
        super.onDestroyView();
    }

    private void initViews(View v) {
        emptyView = (LinearLayout) v.findViewById(R.id.ll_not_orders);
        emptyView.setVisibility(View.GONE);
        adapter = new OrderListAdapter();

        refreshLayout = (RefreshLayout) v.findViewById(R.id.refresh_layout);
        //下拉刷新头
        SelfHeaderViewManager manager = new SelfHeaderViewManager(v.getContext(), refreshLayout);
        refreshLayout.setSelfHeaderViewManager(manager);
        refreshLayout.setOnRefreshingListener(new RefreshLayout.OnRefreshingListener() {
            @Override
            public void onRefreshing() {
                // Refresh restarts at page 1 and sets footer state 4 before fetching.
                pageNo = 1;
                adapter.setFooterState(4);
                loadOrders();
            }
        });

        //recycler_view
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        //底部刷新监听器
        scrollListener = new OnRecycleScrollListener() {
            @Override
            protected void onLoadMore(RecyclerView recyclerView) {
                adapter.setFooterState(0);
                // The counter moves ahead before the request, and onError moves it back if that
                // request fails.
                pageNo++;
                loadOrders();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);

        pageNo = 1;
        loadedPageNo = 0;
        adapter.setFooterState(4);
    }

    private void loadOrders() {
        if (url == null) {
            showToast("url链接没找到", Toast.LENGTH_SHORT);
        } else {
            Map<String, String> params = new ArrayMap<>(3);
            params.put("pageNo", String.valueOf(pageNo));
            params.put("pageSize", String.valueOf(10));

            //请求数据
            HttpRequest.cancelCall(orderCall);
            orderCall = HttpRequest.getWithParams(url, params, new ModelCallback<ListItemModel<Order>>() {

                @Override
                protected void onSuccess(@NonNull ListItemModel<Order> bean) {
                    if (destroyed) return;

                    refreshLayout.endRefreshing();
                    // The server's page number replaces the requested one, so later paging
                    // continues from what was actually returned.
                    pageNo = bean.currentPage;
                    loadedPageNo = pageNo;
                    // Page 1 replaces the list; any other page appends to it.
                    if (pageNo == 1) adapter.clear();

                    adapter.addItems(bean.object);
                    adapter.notifyDataSetChanged();

                    // The list counts as non-empty only when the adapter reports more than one
                    // item.
                    boolean flag = adapter.getItemCount() > 1;
                    if (flag) {
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // More pages remain while the total count exceeds the current page times 10.
                    // With a count of 25, page 2 gives 25 > 20 and state 3; page 3 gives 25 > 30,
                    // which fails, so state 1, or 4 if the list is empty.
                    if (bean.count > pageNo * 10) {
                        adapter.setFooterState(3);
                    } else {
                        if (flag) {
                            adapter.setFooterState(1);
                        } else {
                            adapter.setFooterState(4);
                        }
                    }
                }

                @Override
                protected void onError(@NonNull String errMsg) {
                    if (destroyed) return;
                    // This returns to the last page that was loaded into the list. With none
                    // loaded yet it is clamped back to 1.
                    pageNo = loadedPageNo;
                    if (pageNo < 1) pageNo = 1;
                    // Footer state 2 follows a failure. If page 3 failed after page 2 loaded,
                    // pageNo is back at 2, and the next load-more asks for page 3 again.
                    adapter.setFooterState(2);
                    refreshLayout.endRefreshing();
                    OrderListFragment.this.showToast(errMsg, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
