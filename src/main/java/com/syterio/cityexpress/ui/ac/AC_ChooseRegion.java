/*
 * Shows a two-pane region picker and returns the picked place to the caller as an activity result.
 * Entries come from the asset area.json with a hot-region entry put in front; the left list shows
 * each entry's name, and a tap there fills the right list with that entry's cities. A tap on the
 * right list builds the result from the city name, a rang flag (1 for a province, 2 for a city)
 * and the province. The left handler sets leftStr, which the right handler and findProvince read
 * later.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.adapter.CommonAdapter;
import com.syterio.cityexpress.adapter.ViewHolder;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AC_ChooseRegion extends BaseActivity {
    private ListView mListViewLeft;
    private ListView mListViewRight;
    private ArrayAdapter<String> arrayAdapterRight;
    private AreaAdapter areaAdapter;
    /**
     * Entry 0 is the hot-region prefix and the parsed entries follow it, so findProvince starts
     * its search at index 1.
     */
    private List<ListBean> listData;
    private String leftStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_choose_region);

        initView();
    }


    private void initView() {
        mListViewLeft = (ListView) findViewById(R.id.ListViewRegionLeft);
        mListViewRight = (ListView) findViewById(R.id.ListViewRegionRight);
        listData = new ArrayList<>();
        ListBean prefix = new ListBean();

        String jsonStr = FileUtils.readFileFromAssets(mContext,"area.json");

        // Replaces the empty list above with the parsed array, mapping each object's left and
        // right fields onto ListBean.
        listData = gson.fromJson(jsonStr, new TypeToken<List<ListBean>>() {
        }.getType());

        // 在列表最前面插入热门地区
        prefix.setLeft("热门地区");
        prefix.setRight(new String[]{"北京市", "上海市", "广州市", "深圳市"});
        listData.add(0, prefix);

        areaAdapter = new AreaAdapter(mContext, listData);
        arrayAdapterRight = new ArrayAdapter<String>(mContext, R.layout.list_area, R.id.textViewSelectName);

        mListViewLeft.setAdapter(areaAdapter);
        mListViewRight.setAdapter(arrayAdapterRight);

        mListViewLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftStr = listData.get(position).getLeft();
                String[] right = listData.get(position).getRight();
                arrayAdapterRight.clear();
                // Position 0 is the hot-region group and gets no "全部" row. Any other province gets
                // "全部" plus its name as the first row, so the whole province can be picked.
                if(position != 0){
                    arrayAdapterRight.add("全部"+leftStr);
                }
                arrayAdapterRight.addAll(right);
                arrayAdapterRight.notifyDataSetChanged();
                mListViewRight.setSelection(0);
            }
        });
        // Simulates a tap on row 0 so that the right list opens with the hot cities and leftStr is
        // set. The handler reads only the position.
        mListViewLeft.performItemClick(mListViewLeft.getChildAt(0), 0, mListViewLeft.getItemIdAtPosition(0));

        mListViewRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textViewSelectName = (TextView) view.findViewById(R.id.textViewSelectName);
                String city = textViewSelectName.getText().toString();

                Intent intent = new Intent();
                // Stripping "全部" turns a whole-province row back into the bare province name,
                // which contains() then matches, giving rang 1.
                city = city.replace("全部","");
                if(contains(city)){
                    intent.putExtra("rang", 1); // 说明是省份
                }else{
                    intent.putExtra("rang", 2); // 说明是市
                }
                // A hot city's province is looked up by findProvince; otherwise the tapped left
                // entry is the province.
                intent.putExtra("province", listData.get(0).getLeft().equals(leftStr) ? findProvince(city) : leftStr);
                intent.putExtra("city", city);
                setResult(Activity.RESULT_OK, intent);
                //结束当前的activity
                finish();
            }
        });
    }

    /**
     * Returns the left name of the first entry that either is named city or lists it among its
     * cities. For example, an entry with left "A" and right {"B"} gives "A" for "B". Falls back to
     * leftStr when nothing matches.
     */
    private String findProvince(String city) {
        for(int i = 1;i<listData.size();i++){
            ListBean bean = listData.get(i);
            if(bean.getLeft().equals(city)){
                return bean.getLeft();
            }
            String[] right = bean.getRight();
            if(right != null){
                for(String item : right){
                    if(city.equals(item)){
                        return bean.getLeft();
                    }
                }
            }
        }
        return leftStr;
    }

    /**
     * True when name equals the left name of any entry, including the hot-region prefix.
     */
    private boolean contains(String name) {
        boolean flag = false;
        for(int i = 0;i<listData.size();i++){
            String left = listData.get(i).getLeft();
            if(left.equals(name)){
                flag = true;
                break;
            }
        }
        return flag;
    }


    class AreaAdapter extends CommonAdapter<ListBean>{
        public AreaAdapter(Context context, List<ListBean> list) {
            super(context, list, R.layout.list_area);
        }

        @Override
        public void convert(ViewHolder holder, ListBean t) {
            TextView textViewSelectName = (TextView) holder.getView(R.id.textViewSelectName);
            textViewSelectName.setText(t.getLeft());
        }
    }

    class ListBean {
        private String left;
        private String[] right;

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String[] getRight() {
            return right;
        }

        public void setRight(String[] right) {
            this.right = right;
        }
    }
}
