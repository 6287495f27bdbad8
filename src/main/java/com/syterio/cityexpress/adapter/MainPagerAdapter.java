/*
 * Supplies the main screen's three pages to a ViewPager from a fixed list built once in the
 * constructor. getItem returns the same fragment instance each time for a position, and the order
 * of the list sets the page index: 0, 1 and 2 in the order added.
 */
package com.syterio.cityexpress.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syterio.cityexpress.fragment.BaseFragment;
import com.syterio.cityexpress.fragment.HomePageFragment_new;
import com.syterio.cityexpress.fragment.MineFragment;
import com.syterio.cityexpress.fragment.OrdersFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        // The list must be ready before FragmentPagerAdapter asks for pages, so it is built right
        // away.
        initFragments();
    }

    private void initFragments() {
        this.fragments = new ArrayList<>();
        fragments.add(new HomePageFragment_new());
        fragments.add(new OrdersFragment());
        fragments.add(new MineFragment());
    }

    @Override
    public Fragment getItem(int position) {
        // position must be 0 to 2; any other value throws from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
