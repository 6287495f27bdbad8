/*
 * Lists saved addresses and, in delete mode, shows a checkbox on each row. The checked state lives
 * in the ListView's checked items, not in the adapter. convert reads that state for the row being
 * bound, and a tap writes it back using the position stored in the checkbox tag. onDelete clears
 * old choices and switches the list to multiple choice before showing the boxes; onRecovery only
 * hides them.
 */
package com.syterio.cityexpress.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.bean.Address;

/**
 * 常用地址列表；编辑时每行显示复选框，选中状态记在 ListView 中
 */
public class CommAddressAdapter extends CommonAdapter<Address> implements View.OnClickListener {
    private ListView listView;
    private boolean isDelete;

    public CommAddressAdapter(Context context, ListView listView) {
        super(context, null, R.layout.item_lv_address);
        this.listView = listView;
    }

    @Override
    public void convert(ViewHolder holder, Address address) {
        TextView tv_name = holder.getView(R.id.id_tv_name);
        tv_name.setText(address.getContactUser() + "  " + address.getContactTel());
        TextView tv_address = holder.getView(R.id.id_tv_address);
        tv_address.setText(address.getProvince() + " " + address.getCity() + " " + address.getRegion() + " " + address.getDetail());
        CheckBox checkBox = holder.getView(R.id.checkBox);
        checkBox.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // mPosition is the row being bound; CommonAdapter.getView sets it just before calling
        // convert.
        checkBox.setChecked(listView.isItemChecked(mPosition));
        // A recycled row gets a new tag on every bind, so a tap always maps to the row now shown.
        checkBox.setTag(mPosition);
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listView.setItemChecked((Integer) v.getTag(), ((CheckBox) v).isChecked());
    }

    /**
     * 进入编辑（删除）状态
     */
    public void onDelete() {
        isDelete = true;
        listView.clearChoices();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        notifyDataSetChanged();
    }

    /**
     * 退出编辑状态，选中状态保留到下次编辑
     */
    public void onRecovery() {
        isDelete = false;
        notifyDataSetChanged();
    }

    /**
     * Reads the ListView, so it reports taps made in delete mode even after onRecovery has hidden
     * the boxes.
     */
    public boolean getCheckStatus(int position) {
        return listView.isItemChecked(position);
    }
}
