/*
 * Lists the signed-in user's usable coupons and hands the tapped one back to the caller. initData
 * fetches page 1 from the backend, keeps only coupons whose isAvailable is true, and refreshes the
 * adapter; the "刷新" menu item runs it again. The adapter is built over the same list field, so
 * filling that list and calling notifyDataSetChanged updates the view. A row tap returns the
 * coupon with result code 5 and closes the screen.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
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
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Coupon;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.UserCoupon;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.ac_coupons)
public class AC_Coupons extends BaseActivity implements AdapterView.OnItemClickListener,
        ActionBarUtil.OnActionBarClickListener {
	/***
	 * 优惠券页面，widget层级：1个ListView
	 */

	@ViewInject(R.id.id_lv_coupons)
	private ListView lv_coupons;
    /**
     * Callers check for this code rather than RESULT_OK.
     */
    public static final int RESULT_CODE = 5;
	private List<UserCoupon> list;
	private ListAdapter adapter;
    private boolean haveData = false;
	/**
	 * Formats validity dates as year, month and day separated by dots.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBarUtil.init(this, R.mipmap.arrow_back, "优惠券", false);

		ViewUtils.inject(this);

		list = new ArrayList<>();
		initData();
		this.lv_coupons.setAdapter(adapter = new ListAdapter(this));
		this.lv_coupons.setOnItemClickListener(this);

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        ActionBarUtil.initMenuItem(menu, R.id.item1, this, "刷新", false).setTextColor(Color.WHITE);
        return true;
    }

    private void initData() {
        // Cleared before the request, so a failed parse leaves an empty list when the adapter
        // refreshes.
        list.clear();
        Map<String, String> map = new HashMap<>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        // Only the first page is requested.
        map.put("pageIndex", "1");
        RequestParams requestParams = HttpUtil.getRequestParams(map);

        HttpUtil.get("http://api.backend.example:6161/Arrive/userCouponController/getUserCoupons", requestParams, new RequestCallBack<String>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Result<UserCoupon> resultList;
                List<UserCoupon> userCoupons;
                String json = responseInfo.result;
                try {
                    resultList = Result.parsResultList(json, new TypeToken<List<UserCoupon>>() {
                    }.getType());
                    // State 0 means success. Any other state shows the server's description and
                    // leaves the list as it was cleared above.
                    if (resultList.state == 0) {
                        userCoupons = resultList.list;
                        ToastUtils.showMessage(mContext, "获取成功");
                        list.clear();
                        for(int i = 0;i<userCoupons.size();i++){
                            UserCoupon userCoupon = userCoupons.get(i);
                            // Unavailable coupons are dropped, so the list can be shorter than the
                            // reply.
                            if(userCoupon.isAvailable()){
                                list.add(userCoupon);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showMessage(mContext, resultList.description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    ToastUtils.showMessage(mContext, "数据解析异常");

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(AC_Coupons.this, "网络异常");
            }

            @Override
            public void onFinish() {
            }
        });


    }

	/***
	 * 继承公用的adapter类，填充优惠券列表项
	 */
	private class ListAdapter extends CommonAdapter<UserCoupon> {

        public ListAdapter(Context context) {
			// Passes the activity's own list, so the adapter sees every later change made to it.
			super(context, list, R.layout.item_lv_coupons);
		}


        @SuppressWarnings("deprecation")
        @Override
		public void convert(ViewHolder holder, UserCoupon userCoupon) {
			try {
				Coupon coupons = userCoupon.getCoupon();
				TextView tv_values = (TextView) holder.getView(R.id.id_tv_values);
				tv_values.setText("￥"+coupons.getMoney());
				// The cast truncates, so 10.9 counts as 10 and gets app_color, 50.5 gets
				// grass_green, and 51 or more gets orange.
				int money = (int) coupons.getMoney();
				if (money <= 10) {
					tv_values.setBackgroundColor(getResources().getColor(R.color.app_color));
				} else if (money <= 50) {
					tv_values.setBackgroundColor(getResources().getColor(R.color.grass_green));
				} else {
					tv_values.setBackgroundColor(getResources().getColor(R.color.orange));
				}
				TextView date = (TextView)holder.getView(R.id.id_tv_date);
				date.setText("有效期 "+format.format(coupons.getStartDate())+"-"+format.format(coupons.getOverdueDate()));
            } catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        // UserCoupon is stored as an intent extra, so it has to be Serializable or Parcelable.
        intent.putExtra("coupons",list.get(position));
        setResult(RESULT_CODE,intent);
        finish();
    }

    @Override
    public void homeOnClick(View v) {
        this.finish();
    }

    @Override
    public void ItemOnClick(View v) {
        // The refresh menu item reloads the list from the server.
        initData();
    }
}
