/*
 * Shows the user's cash deposit balance and a paged list of deposit bills, with buttons to
 * withdraw or to open the recharge screen. The balance from the intent is shown first, then
 * loadBills and loadBalance refresh the data. Pull-to-refresh reruns both from page 1, and
 * reaching the list end loads the next page. pageNo is advanced by load-more, overwritten by the
 * server's currentPage on success and stepped back on failure. The nested CashDepositAdapter turns
 * each CashDepositBill into a row with a signed amount, time, subject and order number.
 */
package com.syterio.cityexpress.activity.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.adapter.CommAdapter;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.CashDepositBill;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.view.pull2refresh.OnRecycleScrollListener;
import com.syterio.cityexpress.view.pull2refresh.RefreshLayout;
import com.syterio.cityexpress.view.pull2refresh.SelfHeaderViewManager;
import com.syterio.cityexpress.widget.HeaderOnbackBar;
import com.syterio.cityexpress.widget.MarginDialog;

import java.util.Map;

import okhttp3.Call;

public class MyMarginActivity extends BaseActivity {
  private RecyclerView recyclerView;
  private RefreshLayout refreshLayout;
  private CashDepositAdapter adapter;
  private OnRecycleScrollListener scrollListener;
  /**
   * Stored as an int and converted to a String for each request.
   */
  private final int pageSize = 10;
  private int pageNo = 1;
  private Call billsCall;
  private TextView depositBalanceView;
  private double depositBalance;
  private TextView tipsView;//记录页面提示，如没有账单等
  /**
   * Handle of the pending balance request, kept so that a reload or onDestroy can cancel it.
   */
  private Call balanceCall;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_margin);
    // the balance passed by the caller is stored under the balance url key
    depositBalance = getIntent().getDoubleExtra(cashDepositBalanceUrl,0);
    // The deposit balance is read before initViews because that method writes it into the
    // view.
    initViews();
    // tipsView is looked up before any request starts, since only the loadBills callbacks write to
    // it.
    tipsView = (TextView) findViewOf(R.id.tv_tips);
    // The recycler setup must come before loadBills, because its callbacks use adapter and
    // refreshLayout.
    initRecyclerView();
    loadBills();
    loadBalance();
  }

  private void initRecyclerView() {
    adapter = new CashDepositAdapter();
    refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
    SelfHeaderViewManager headerViewManager = new SelfHeaderViewManager(this, refreshLayout);
    refreshLayout.setSelfHeaderViewManager(headerViewManager);
    refreshLayout.setOnRefreshingListener(new RefreshLayout.OnRefreshingListener() {
      @Override
      public void onRefreshing() {
        // Refresh restarts at page 1 so that the success handler clears the list rather than
        // appending to it.
        pageNo = 1;
        adapter.setFooterState(4);
        loadBills();
        loadBalance();
      }
    });
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    LinearLayoutManager manager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(manager);
    scrollListener = new OnRecycleScrollListener(){
      @Override
      protected void onLoadMore(RecyclerView recyclerView) {
        // The page counter moves forward before the request, and onError moves it back if the page
        // fails.
        adapter.setFooterState(0);
        pageNo++;
        loadBills();
      }
    };
    recyclerView.addOnScrollListener(scrollListener);
    recyclerView.setAdapter(adapter);
    // Paging and footer start in the same state that a refresh sets.
    pageNo = 1;
    adapter.setFooterState(4);
  }

  private void loadBills() {
    Map<String, String> params = new ArrayMap<>(3);
    params.put("pageNo", String.valueOf(pageNo));
    params.put("pageSize", String.valueOf(pageSize));
    // The old call is handed to cancelCall before being replaced, so billsCall holds only the
    // latest request for onDestroy.
    HttpRequest.cancelCall(billsCall);
    billsCall = HttpRequest.getWithParams(cashDepositBillListUrl, params, new ModelCallback<ListItemModel<CashDepositBill>>() {
      @Override
      protected void onSuccess(@NonNull ListItemModel<CashDepositBill> response) {
        if (!isDestroyedCompat()) {
          refreshLayout.endRefreshing();
          // Trusts the server's page number; page 1 empties the adapter first, so a refresh
          // replaces rows and later pages append.
          pageNo = response.currentPage;
          if (pageNo == 1) {
            adapter.clear();
          }
          adapter.addItems(response.object);
          adapter.notifyDataSetChanged();
          // Having 0 or 1 items counts as having no bills and shows the empty tip.
          boolean hasBillingMessage = adapter.getItemCount() > 1;
          if (hasBillingMessage) {
            tipsView.setVisibility(View.GONE);
          } else {
            tipsView.setText("没有账单！");
            tipsView.setVisibility(View.VISIBLE);
          }
          // Example: totalPage 2 with currentPage 1 sets footer state 3; on the last page the
          // footer is 1 when bills exist, otherwise 4.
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
          // Rolls back the load-more increment but never below 1: a failed page 2 goes back to 1,
          // and a failed page 1 stays 1.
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

  @Override
  protected void onDestroy() {
    // Detaches the scroll listener and cancels both requests before the activity is torn down.
    recyclerView.removeOnScrollListener(scrollListener);
    HttpRequest.cancelCall(billsCall);
    HttpRequest.cancelCall(balanceCall);
    super.onDestroy();
  }

  protected void initViews() {
    HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
    // The back button and both text buttons share clickListener, which dispatches on the view id.
    headerBar.setOnBackClickListener(clickListener, -1);
    ((TextView) findViewOf(R.id.btn_get_money)).setOnClickListener(clickListener);
    ((TextView) findViewOf(R.id.btn_recharge)).setOnClickListener(clickListener);
    depositBalanceView = (TextView) findViewOf(R.id.tv_vashdepositbalance);
    // Shows the intent-supplied value until loadBalance replaces it.
    depositBalanceView.setText(String.valueOf(depositBalance));
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      switch (view.getId()){
        case R.id.btn_get_money:
          // Withdraw opens a MarginDialog with the current deposit balance and true as its third
          // argument.
          new MarginDialog(MyMarginActivity.this, depositBalance, true);
          break;
        case R.id.btn_recharge:
          // Recharge hands over to RechargeActivity through its static start helper.
          RechargeActivity.start(MyMarginActivity.this);
          break;
        case R.id.left_btn:
          finish();
          break;
      }
    }
  };
  private void loadBalance() {
    HttpRequest.cancelCall(balanceCall);
    balanceCall = HttpRequest.get(cashDepositBalanceUrl, new ModelCallback<BaseModel<Double>>() {
      @Override
      protected void onSuccess(@NonNull BaseModel<Double> response) {
        if (!isDestroyedCompat()) {
          // Unboxes the server value into the field that the withdraw dialog reads.
          depositBalance = response.object;
          depositBalanceView.setText(String.valueOf(depositBalance));
        }
      }

      @Override
      protected void onError(@NonNull String error) {
        if (!isDestroyedCompat()) {
          // On failure the error text is written into the balance view itself, so the number is
          // replaced by the message instead of being shown in a toast.
          depositBalanceView.setText(error);
        }
      }
    });
  }

  /**
   * Row adapter for deposit bills built on CommAdapter; it binds rows from the inherited items
   * list.
   */
  private static class CashDepositAdapter extends CommAdapter<CashDepositBill>{

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
      // Delegates to createViewHolder so that every item row uses the cash deposit bill layout.
      return createViewHolder(parent);
    }

    /**
     * Caches the four row text views so that binding does not repeat findViewById.
     */
    private static class CashDepositViewHolder extends RecyclerView.ViewHolder {

      private TextView balanceView;
      private TextView timeView;
      private TextView contentView;
      private TextView orderIdView;

      private CashDepositViewHolder(View itemView) {
        super(itemView);
        balanceView = (TextView) itemView.findViewById(R.id.tv_balance);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        orderIdView = (TextView) itemView.findViewById(R.id.tv_order_id);
      }
    }

    public CashDepositViewHolder createViewHolder(ViewGroup parent) {
      View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_list_cash_deposit_bill, parent, false);
      return new CashDepositViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Holders of any other type are left as they are; only deposit bill rows are filled.
      if (holder instanceof CashDepositViewHolder) {
        CashDepositViewHolder cashDepositViewHolder = (CashDepositViewHolder) holder;
        // The index comes from the holder's layout position rather than the position argument, and
        // is used directly on items.
        int itemPosition = cashDepositViewHolder.getLayoutPosition();
        CashDepositBill cashDepositBill = items.get(itemPosition);
        // Null text fields are shown as empty strings.
        if (cashDepositBill.createTime == null) {
          cashDepositViewHolder.timeView.setText("");
        } else {
          cashDepositViewHolder.timeView.setText(cashDepositBill.createTime);
        }
        if (cashDepositBill.amountStr == null) {
          cashDepositViewHolder.balanceView.setText(String.valueOf(""));
        } else {
          // tradeType 1 gets a plus sign and any other value a minus: amountStr "20.00" shows "+
          // 20.00" with tradeType 1 and "- 20.00" with tradeType 2.
          if (cashDepositBill.tradeType == 1) {
            cashDepositViewHolder.balanceView.setText("+ " + String.valueOf(cashDepositBill.amountStr));
          } else {
            cashDepositViewHolder.balanceView.setText("- " + String.valueOf(cashDepositBill.amountStr));
          }
        }
        if (cashDepositBill.subjectName == null) {
          cashDepositViewHolder.contentView.setText("");
        } else {
          cashDepositViewHolder.contentView.setText(cashDepositBill.subjectName);
        }
        // The order number is appended after a fixed label.
        cashDepositViewHolder.orderIdView.setText("订单编号：" + cashDepositBill.referenceId);
      }
    }
  }
}
