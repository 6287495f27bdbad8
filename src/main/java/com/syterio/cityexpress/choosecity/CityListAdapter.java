/*
 * ListView adapter for the city list. Each row shows its name and, when it is the first of its
 * group, the group title. The group is the first character of sortLetters. getPositionForSection
 * maps a character back to the first row with it, which lets a letter index such as SideBar jump
 * to a group. Groups appear contiguous only if the list is sorted first, for example with
 * PinyinComparator.
 */
package com.syterio.cityexpress.choosecity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterio.cityexpress.R;

import java.util.List;

/**
 * 城市列表，每个分组的第一项上方显示分组名
 */
public class CityListAdapter extends BaseAdapter {
    private List<CityItem> list;
    private Context context;

    public CityListAdapter(Context context, List<CityItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 数据变化时刷新列表
     */
    public void updateList(List<CityItem> list) {
        // Keeps the caller's list, not a copy, so later changes to that list show up on the next
        // redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row, and caches the two TextViews in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
            holder = new ViewHolder();
            holder.catalogText = (TextView) view.findViewById(R.id.tv_catalog);
            holder.nameText = (TextView) view.findViewById(R.id.tv_city_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CityItem item = list.get(position);
        // 分组的第一项显示分组名
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.catalogText.setVisibility(View.VISIBLE);
            holder.catalogText.setText(item.getSortLetters());
        } else {
            holder.catalogText.setVisibility(View.GONE);
        }
        holder.nameText.setText(item.getName());
        return view;
    }

    /**
     * 该项分组名的首字符
     */
    public int getSectionForPosition(int position) {
        // Returns the character code, so "A" gives 65 and "#" gives 35.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 首字符为section的分组第一次出现的位置，没有时返回-1
     */
    public int getPositionForSection(int section) {
        // A linear scan, so each getView call costs O(n) in the list size.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    private static class ViewHolder {
        TextView catalogText;
        TextView nameText;
    }
}
