/*
 * Builds six MyOrderView pages, for indexes 0 to 5, and loads a page's data each time the pager
 * instantiates it. refresh reloads every page with loadNetData(true), on screen or not.
 */
package com.syterio.cityexpress.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syterio.cityexpress.ui.MyOrderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单的 6 个状态页，每页显示时加载订单
 */
public class ViewPagerOrderAdapter extends ViewPagerAdapter {
    /**
     * The same list that was handed to the superclass, kept here so refresh can iterate it.
     */
    private List<View> views;

    public ViewPagerOrderAdapter(Activity context) {
        this(context, new ArrayList<View>());
    }

    /**
     * The list is created by the public constructor, passed to super, and then filled, because
     * super must be called first.
     */
    private ViewPagerOrderAdapter(Activity context, List<View> views) {
        super(views);
        this.views = views;
        for (int i = 0; i < 6; i++) {
            views.add(new MyOrderView(context, i));
        }
    }

    /**
     * 重新加载所有页
     */
    public void refresh() {
        for (View view : views) {
            ((MyOrderView) view).loadNetData(true);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object view = super.instantiateItem(container, position);
        ((MyOrderView) view).loadNetData();
        return view;
    }
}
