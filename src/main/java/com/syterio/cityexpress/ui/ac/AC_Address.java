/*
 * Shows the signed-in user's saved addresses in a list and keeps that list in step with the server
 * and with the add/edit screen. The list is fetched once when the screen opens. Tapping a row
 * either hands that address back to the calling screen or opens it for editing, depending on the
 * "call" extra. Results from the editor are merged into the local list without a refetch. The
 * action-bar item switches the adapter into a selection mode, and a second tap posts the checked
 * ids for deletion and drops them locally once the server accepts.
 */
package com.syterio.cityexpress.ui.ac;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.syterio.cityexpress.adapter.CommAddressAdapter;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Address;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ac_common_address)
/**
 * 常用联系地址
 */
public class AC_Address extends BaseActivity implements View.OnClickListener {
    /**
     * Tags both editor launches so that onActivityResult only handles replies coming from the
     * add/edit screen.
     */
    private final static int REQUEST_CODE = 1;

    @ViewInject(R.id.listViewCommonAddress)
    private ListView mListView;
    @ViewInject(R.id.ButtonAddNew)
    private Button mButtonAddNew;

    private CommAddressAdapter commAddressAdapter;
    /**
     * Backing list for lookups, merges and removals; it starts empty and is replaced wholesale by
     * each successful fetch.
     */
    private List<Address> addressList;
    private Context mContext;
    /**
     * True when the caller wants an address picked and returned instead of edited.
     */
    private boolean isCall;
    private TextView itemMenu;
    /**
     * Ids sent in the latest delete request, kept so the success callback can remove the same
     * entries locally.
     */
    private ArrayList<String> deleteIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = this;

        initView();
        getAddress();
        // The fetch is asynchronous, so this flag is set before any response or row tap can be
        // handled.
        isCall = getIntent().getBooleanExtra("call", false);
    }

    private void initView() {
        commAddressAdapter = new CommAddressAdapter(mContext, mListView);
        addressList = new ArrayList<>();
        deleteIds = new ArrayList<>();
        mListView.setAdapter(commAddressAdapter);
        mButtonAddNew.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In pick mode the tapped Address is returned under "bean" with RESULT_OK and the
                // screen closes; otherwise the editor opens in MODIFY mode with that Address.
                if (isCall) {
                    setResult(RESULT_OK, new Intent().putExtra("bean", (Serializable) addressList.get(position)));
                    finish();
                } else {
//                    修改收件人，收件地址
                    Intent intent = new Intent(mContext, AC_Add_Address.class);
                    intent.putExtra("bean", (Serializable) addressList.get(position));
                    intent.putExtra("addorupdate", AC_Add_Address.MODIFY);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
    }

    public void getAddress() {
        // TreeMap makes the parameters iterate in key order, so accessToken comes before accountId
        // when HttpUtil builds the request.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        RequestParams requestParams = HttpUtil.getRequestParams(map);
        HttpUtil.get("http://www.delivery-api.example:6161/Arrive/address/getAddress", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // When Constant.checkStatus rejects the state code, the list and adapter are
                    // left untouched.
                    if (!Constant.checkStatus(mContext, state))
                        return;
                    String response_data_key = jsonObject.getString("response_data_key");
                    // The response_data_key field holds a JSON array that gson turns into a
                    // List<Address>, which replaces addressList and is passed to the adapter.
                    addressList = gson.fromJson(response_data_key, new TypeToken<List<Address>>() {
                    }.getType());
                    commAddressAdapter.setData(addressList);
                    commAddressAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure text from the HTTP layer is appended to the toast.
                ToastUtils.showMessage(AC_Address.this, "获取地址失败" + msg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ButtonAddNew) {
            Intent intent = new Intent(mContext, AC_Add_Address.class);
            intent.putExtra("addorupdate", AC_Add_Address.ADD);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        itemMenu = (TextView) ActionBarUtil.initMenuItem(menu, this, "编辑", false);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        itemMenu.setTextColor(-1);
        return true;
    }

    @Override
    public void homeOnClick(View v) {
        finish();
    }

    @Override
    public void ItemOnClick(View v) {
        super.ItemOnClick(v);
        // The label acts as the mode flag: the first tap enters selection mode and changes the
        // label, and the second tap leaves it, restores the label and submits the checked rows.
        if (itemMenu.getText().toString().equals("编辑")) {
            commAddressAdapter.onDelete();
            itemMenu.setText("删除");
        } else {
            commAddressAdapter.onRecovery();
            itemMenu.setText("编辑");
            deleteAddress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The branch is chosen by comparing resultCode with the editor's ADD and MODIFY
            // constants, not with RESULT_OK, and in both branches the returned Intent must carry
            // an "address" extra.
            if (resultCode == AC_Add_Address.ADD) {
                Address bean = (Address) data.getSerializableExtra("address");
                addressList.add(bean);
            } else if (resultCode == AC_Add_Address.MODIFY) {
                Address bean = (Address) data.getSerializableExtra("address");
                // Fields are copied onto the existing instance found by id, so its place in the
                // list is kept; if no id matches, the method returns before notifying the adapter.
                Address i = getAddressById(bean.getId());
                if (i == null) return;
                i.setDetail(bean.getDetail());
                i.setProvince(bean.getProvince());
                i.setCity(bean.getCity());
                i.setRegion(bean.getRegion());
                i.setContactTel(bean.getContactTel());
                i.setContactUser(bean.getContactUser());
            }
            commAddressAdapter.notifyDataSetChanged();
        }
    }

    public void deleteAddress() {
        // Each call starts a fresh selection, so ids from an earlier request are discarded.
        deleteIds.clear();
        int size = commAddressAdapter.getCount();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            // Ids are read from the adapter's data at the checked positions, while removal later
            // works on addressList by id.
            if (commAddressAdapter.getCheckStatus(i)) {
                deleteIds.add(commAddressAdapter.getData().get(i).getId());
                sb.append(commAddressAdapter.getData().get(i).getId()).append(",");
            }
        }
        if (deleteIds.size() > 0) {
            Map<String, String> map = new TreeMap<String, String>();
            String addressId = sb.toString();
            // The trailing comma is cut off, so checked ids "3" and "7" become "3,7," and are sent
            // as "3,7"; the size check above ensures the string is never empty here.
            map.put("addressId", addressId.substring(0, addressId.length() - 1));
            map.put("accessToken", UserManager.getUserInfo().getToken());
            RequestParams requestParams = HttpUtil.getRequestParams(map);
            HttpUtil.post("http://www.delivery-api.example:6161/Arrive/address/deleteAddress", requestParams, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        if (!Constant.checkStatus(mContext, state))
                            return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Each address is compared against every deleted id. For example, with [a, b,
                    // c] and b deleted, i reaches 1, b is removed, i steps back to 0, and the loop
                    // increment brings it to 1 again, which is now c.
                    for (int i = 0; i < addressList.size(); i++) {
                        for (int j = 0; j < deleteIds.size(); j++) {
                            if (addressList.get(i).getId().equals(deleteIds.get(j))) {
                                addressList.remove(i);
                                // the next element has moved into index i
                                i--;
                                break;
                            }
                        }
                    }
                    commAddressAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the local list is left as it was, and the rows have already left
                    // selection mode.
                    ToastUtils.showMessage(mContext, "删除地址失败");
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private Address getAddressById(String id) {
        // Linear search that returns the first address whose id equals the argument, or null when
        // none does.
        for (int i = 0; i < addressList.size(); i++) {
            Address address = addressList.get(i);
            if (address.getId().equals(id))
                return address;
        }
        return null;
    }
}
