/*
 * Supplies four order list tabs. Each tab is an OrderListFragment built with its own list URL from
 * ApiUrls for positions 0 to 3.
 */
package com.syterio.cityexpress.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.fragment.OrderListFragment;

public class OrdersPagerApapter extends FragmentStatePagerAdapter {
    public OrdersPagerApapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the adapter drop and recreate its fragments whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        String url;
        switch (position) {
            case 0:
                url = ApiUrls.allOrderListUrl;
                break;
            case 1:
                url = ApiUrls.receivedOrderListUrl;
                break;
            case 2:
                url = ApiUrls.takePartOrderListUrl;
                break;
            case 3:
                url = ApiUrls.signedOrderListUrl;
                break;
            // Positions outside 0 to 3 get an empty Fragment; getCount keeps requests within that
            // range.
            default:
                return  new Fragment();
        }
        return OrderListFragment.newInstance(url);
    }

    @Override
    public int getCount() {
        return 4;
    }

}
