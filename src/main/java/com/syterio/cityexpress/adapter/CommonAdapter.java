/*
 * Base for list adapters whose rows all share one layout. getView gets or creates a ViewHolder for
 * the row, records the position in mPosition, and passes the holder and item to the subclass's
 * convert. The data is the items field inherited from BaseListAdapter, which the data methods
 * read, change or replace directly.
 */
package com.syterio.cityexpress.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行使用同一个布局的列表适配器，子类在 convert 中填充一行；convert 时 mPosition 为当前行
 */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {
    private Context context;
    protected int mPosition;
    private int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        super(datas);
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    public List<T> getData() {
        return items;
    }

    /**
     * 换成 datas 这份数据（保留引用，null 时为空列表）
     */
    public void setData(List<T> datas) {
        items = datas == null ? new ArrayList<T>() : datas;
    }

    /**
     * clear and addAllData change the list in place and do not call notifyDataSetChanged;
     * refreshing the view is left to the caller.
     */
    public void clear() {
        items.clear();
    }

    public void addAllData(List<T> datas) {
        items.addAll(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        // Set before convert so subclasses can use the row position while binding.
        mPosition = position;
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
