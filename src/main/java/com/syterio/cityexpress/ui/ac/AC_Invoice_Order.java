/*
 * Lists the user's invoiceable orders in a pull-to-refresh list and opens the invoice form for a
 * tapped order. Loading begins in onResume, which triggers a refresh whose listener calls
 * loadNetData. That method posts the signed account credentials, parses the JSON order list with
 * gson and swaps it into the adapter, and onFinish then closes the refresh indicator. orderList is
 * shared by the adapter and the click handler, and it stays null until the first successful load.
 */
package com.syterio.cityexpress.ui.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.syterio.cityexpress.adapter.MyOrderListAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 开发票界面
 */
@ContentView(R.layout.itemview_my_order)
public class AC_Invoice_Order extends BaseActivity {

	@ViewInject(R.id.ListViewOrder)
	private PullToRefreshListView mListViewOrder;
	@ViewInject(R.id.TextViewNull)
	private TextView mTextViewNull;
	private List<Order> orderList;
	private MyOrderListAdapter orderListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts a refresh without scrolling the list. This calls the OnRefreshListener, so every
		// return to the screen reloads the orders.
		mListViewOrder.setRefreshing(false);
	}

	private void initView() {
		mListViewOrder = (PullToRefreshListView) findViewById(R.id.ListViewOrder);
		// BOTH allows pulling from the top and the bottom. Both directions call the same listener,
		// which reloads the whole list, so there is no paging.
		mListViewOrder.setMode(PullToRefreshBase.Mode.BOTH);
		mTextViewNull = (TextView) findViewById(R.id.TextViewNull);
		orderListAdapter = new MyOrderListAdapter(mContext);
		// orderList is still null at this point; the adapter gets the real list after the first
		// successful load.
		orderListAdapter.setData(orderList);
		mListViewOrder.setAdapter(orderListAdapter);
		mListViewOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the header view that PullToRefreshListView adds, so position 1
				// maps to orderList index 0.
				UIHelper.showOpenInvoice(mContext, orderList.get(position - 1).getId());
			}
		});
		mListViewOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNetData();
			}
		});
	}

	private void loadNetData() {
		User user = UserManager.getUserInfo();
		// Returns without sending a request when no user or account is present.
		if (user == null)
			return;
		if (user.getAccount() == null) {
			return;
		}
		String accountId = user.getAccount().getId();
		String accessToken = user.getToken();
		// The TreeMap keeps the keys sorted, accessToken before accountId, and
		// getRequestParamsSign receives them in that order.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("accountId", accountId);
		paramsMap.put("accessToken", accessToken);
		RequestParams requestParams = HttpUtil.getRequestParamsSign(paramsMap);
		// 请求服务器端
		HttpUtil.post("http://www.express.example:6161/Arrive/orderController/getInvoiceOrder", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							int state = jsonObject.getInt("state");
							// 根据状态码判断
							if (Constant.checkStatus(mContext, state)) {
								String response_data_key = jsonObject.getString("response_data_key");
								// gson turns the JSON array string in response_data_key into Order
								// objects.
								List<Order> tempList = gson.fromJson(response_data_key, new TypeToken<List<Order>>() {
								}.getType());
								// An empty list shows the empty-state text but still replaces the
								// adapter data, so old rows disappear. A non-empty list makes the
								// list visible and hides that text.
								if (tempList.size() == 0) {
									mTextViewNull.setVisibility(View.VISIBLE);
									orderList = tempList;
									orderListAdapter.setData(orderList);
									orderListAdapter.notifyDataSetChanged();
								} else {
									mListViewOrder.setVisibility(View.VISIBLE);
									mTextViewNull.setVisibility(View.INVISIBLE);
									orderList = tempList;
									orderListAdapter.setData(orderList);
									orderListAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							// Any parse error is only printed, and the adapter keeps its previous
							// data.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the xUtils failure message as it is.
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// Closes the pull-to-refresh indicator that onResume or a user pull
						// opened.
						mListViewOrder.onRefreshComplete();
					}
				});
	}
}
