/*
 * Keeps the caller's list as is (not copied), or an empty list when given null, so getCount never
 * sees null. Item ids are the positions. getView only hands back the recycled view, so subclasses
 * override it to build rows.
 */
package com.syterio.cityexpress.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;
    private int index = 0;

    public BaseListAdapter(List<T> items) {
        setItems(items);
    }

    private void setItems(List<T> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }
}
