/*
 * Shows the user's reward balance and a paged list of reward bills. initViews first shows the
 * balance handed over in the launching intent, then loadBalance and loadBills fetch fresh data.
 * Pull-to-refresh reruns both from page 1, and scrolling to the list end fetches the next page.
 * pageNo is state shared by these paths: load-more advances it before the request, success
 * overwrites it with the server's currentPage, and failure steps it back. Each request handle is
 * kept in a field so that a repeat load and onDestroy can cancel it.
 */
package com.syterio.cityexpress.activity.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.adapter.BillingsAdapter;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.model.bean.RewardBill;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.view.pull2refresh.OnRecycleScrollListener;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;
import com.syterio.cityexpress.view.pull2refresh.SelfHeaderViewManager;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.MarginDialog;

import java.util.Map;

import okhttp3.Call;

public class MyBalanceActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private RefreshLayout refreshLayout;
  private BillingsAdapter adapter;
  private OnRecycleScrollListener scrollListener;
  /**
   * Sent as the pageSize query parameter on every bill request; it is kept as a String because the
   * request parameters form a String map.
   */
  private final String pageSize = "10";
  /**
   * 1-based page index of the latest bill request; see loadBills for how success and failure move
   * it.
   */
  private int pageNo = 1;
  private Call billsCall;
  private Call balanceCall;
  private TextView tipsView;
  private TextView balanceView;
  /**
   * Last known balance: it starts from the intent extra, is replaced by loadBalance, and is handed
   * to the withdraw dialog.
   */
  private double balance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_balance);
    initViews();
  }

  protected void initViews() {
    HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
    headerBar.setTitleText("我的余额");
    headerBar.setOnBackClickListener(clickListener, -1);
    balanceView = (TextView) findViewOf(R.id.tv_rewardbalance);
    // the balance passed by the caller is stored under the balance url key
    balance = getIntent().getDoubleExtra(rewardBalanceUrl,0);
    balanceView.setText(String.valueOf(balance));
    findViewOf(R.id.btn_get_money).setOnClickListener(clickListener);
    tipsView = (TextView) findViewOf(R.id.tv_tips);
    initRecyclerView();
    // Both requests start after initRecyclerView, because the bill callbacks use the adapter and
    // refresh layout that it creates.
    loadBalance();
    loadBills();
  }

  @Override
  protected void onDestroy() {
    // The listener and both pending calls are released before super.onDestroy; callbacks that
    // still arrive are skipped by their isDestroyedCompat checks.
    recyclerView.removeOnScrollListener(scrollListener);
    HttpRequest.cancelCall(balanceCall);
    HttpRequest.cancelCall(billsCall);
    super.onDestroy();
  }

  private void initRecyclerView() {
    adapter = new BillingsAdapter();
    refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
    SelfHeaderViewManager headerViewManager = new SelfHeaderViewManager(this, refreshLayout);
    refreshLayout.setSelfHeaderViewManager(headerViewManager);
    /*设置刷新监听*/
    refreshLayout.setOnRefreshingListener(new RefreshLayout.OnRefreshingListener() {
      @Override
      public void onRefreshing() {
        // A refresh always asks for page 1, so the success handler clears the old rows instead of
        // appending to them.
        pageNo = 1;
        adapter.setFooterState(4);
        loadBills();
        loadBalance();
      }
    });
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    /*设置默认的layoutManager*/
    recyclerView.setLayoutManager(manager);
    scrollListener = new OnRecycleScrollListener(){
      @Override
      protected void onLoadMore(RecyclerView recyclerView) {
        // pageNo is advanced before the request; onError steps it back if this page fails.
        adapter.setFooterState(0);
        pageNo++;
        loadBills();
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.setAdapter(adapter);
    // Puts paging and the footer into the same starting state that a pull-to-refresh sets.
    pageNo = 1;
    adapter.setFooterState(4);
  }

  private void loadBills() {
    Map<String, String> params = new ArrayMap<>(3);
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", pageSize);
    // The previous call is passed to cancelCall before the field is overwritten, so billsCall
    // always holds the newest request for onDestroy.
    HttpRequest.cancelCall(billsCall);
    billsCall = HttpRequest.getWithParams(rewardBillListUrl, params, new ModelCallback<ListItemModel<RewardBill>>() {
      @Override
      protected void onSuccess(@NonNull ListItemModel<RewardBill> response) {
        if (!isDestroyedCompat()) {
          refreshLayout.endRefreshing();
          // The server's currentPage overrides the local counter; when it is 1 the list is emptied
          // first, so a refresh replaces rows while later pages append.
          pageNo = response.currentPage;
          if (pageNo == 1) {
            adapter.clear();
          }
          adapter.addItems(response.object);
          adapter.notifyDataSetChanged();
          // An item count of 0 or 1 is treated as having no bills and brings up the empty tip.
          boolean hasBillingMessage = adapter.getItemCount() > 1;
          if (hasBillingMessage) {
            tipsView.setVisibility(View.GONE);
          } else {
            tipsView.setText("没有账单！");
            tipsView.setVisibility(View.VISIBLE);
          }
          // Example: with totalPage 3 and currentPage 1, footer state 3 is set; on page 3 the
          // footer becomes 1 if bills exist, otherwise 4.
          if (response.totalPage > pageNo) {
            adapter.setFooterState(3);
          } else {
            adapter.setFooterState(hasBillingMessage ?
              1 : 4);
          }
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!isDestroyedCompat()) {
          // Undoes the load-more increment: a failed page 3 sets pageNo back to 2, while a failed
          // page 1 stays at 1.
          if (--pageNo < 1) {
            pageNo = 1;
          }
          adapter.setFooterState(2);
          refreshLayout.endRefreshing();
          tipsView.setVisibility(View.VISIBLE);
          tipsView.setText(error);
        }
      }
    });
  }
  private void loadBalance() {
    HttpRequest.cancelCall(balanceCall);
    balanceCall = HttpRequest.get(rewardBalanceUrl, new ModelCallback<BaseModel<Double>>() {
      @Override
      protected void onSuccess(@NonNull BaseModel<Double> response) {
        if (!isDestroyedCompat()) {
          // The Double in response.object is unboxed into the primitive field that the withdraw
          // dialog reads.
          balance = response.object;
          balanceView.setText(String.valueOf(balance));
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!isDestroyedCompat()) {
          showToast(error, Toast.LENGTH_SHORT);
        }
      }
    });
  }
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()){
        case R.id.btn_get_money:
          // The dialog receives the current balance; the third argument is false here and true on
          // the deposit screen.
          new MarginDialog(MyBalanceActivity.this, balance, false);
          break;
        case R.id.left_btn:
          finish();
          break;
      }
    }
  };
}
