/*
 * Lists the districts of one city and returns the one the user taps. The city's id arrives as the
 * parentId extra and is sent as the parentId request parameter. The response is split into hot
 * items, kept first in server order, and lettered items sorted by the pinyin comparator, which the
 * adapter then shows and the filter box narrows. A tap finishes at once with district_name and
 * district_code, and the back arrow finishes with RESULT_CANCELED.
 */
package com.syterio.cityexpress.activity.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.choosecity.ClearEditText;
import com.syterio.cityexpress.choosecity.CityItem;
import com.syterio.cityexpress.choosecity.CityListAdapter;
import com.syterio.cityexpress.choosecity.PinyinComparator;
import com.syterio.cityexpress.model.bean.CityModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择城市区域
 */
public class ChooseDistrictActivity extends BaseActivity {

    private ProgressBar progressBar;
    private CityListAdapter adapter;
    private PinyinComparator comparator;

    /**
     * Id of the city whose districts are listed, read once in onCreate; it is null if the caller
     * set no extra.
     */
    private String parentId;
    /**
     * The full list shown when the filter is empty; each response replaces it with a new list.
     */
    private List<CityItem> districts;
    private Call call;

    /**
     * Request code 234 is the code ChooseCityActivity.onActivityResult checks for.
     */
    public static void start(Activity activity, String parentId) {
        Intent intent = new Intent(activity, ChooseDistrictActivity.class);
        intent.putExtra("parentId", parentId);
        activity.startActivityForResult(intent, 234);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);
        parentId = getIntent().getStringExtra("parentId");
        initViews();
    }

    /**
     * Gives RESULT_OK with both extras only when the name is not blank and the code is above zero.
     * A district with id 0 or a blank name therefore comes back as RESULT_CANCELED, just like the
     * back arrow's ("", -1).
     */
    public void finishWithResult(String cityName, int cityCode) {
        Intent intent = new Intent();

        int result;
        if (AndroidUtils.isNotBlank(cityName) && cityCode > 0) {
            result = RESULT_OK;
            intent.putExtra("district_name", cityName);
            intent.putExtra("district_code", cityCode);
        } else {
            result = RESULT_CANCELED;
        }

        setResult(result, intent);
        // The result is set before this call, which closes the screen and delivers it.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending district request when the screen is torn down.
        HttpRequest.cancelCall(call);
        super.onDestroy();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult("", -1);
            }
        }, -1);

        comparator = new PinyinComparator();

        ListView listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, which holds the filtered list while a filter is active,
                // so positions match what is on screen.
                CityItem city = (CityItem) adapter.getItem(position);
                finishWithResult(city.getName(), city.getAreaId());
            }
        });
        districts = new ArrayList<>();
        adapter = new CityListAdapter(this, districts);
        listView.setAdapter(adapter);
        // Relies on parentId, which onCreate reads before initViews runs.
        loadDistricts();

        ClearEditText clearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        clearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterDistricts(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadDistricts() {
        Map<String, String> params = new ArrayMap<>(2);
        params.put("parentId", parentId);
        // Cancels any earlier request so that only the latest response is applied.
        HttpRequest.cancelCall(call);
        call = HttpRequest.getWithParams(districtListUrl, params, new ModelCallback<CityModel>() {
            @Override
            protected void onSuccess(@NonNull CityModel model) {
                // Skips view work if the response arrives after the activity is destroyed.
                if (isDestroyedCompat()) return;
                showDistricts(model);
            }

            @Override
            protected void onError(@NonNull String error) {
                if (isDestroyedCompat()) return;
                // The server's error text is shown as is, and the list keeps whatever it held.
                progressBar.setVisibility(View.GONE);
                showToast(error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showDistricts(CityModel model){
        progressBar.setVisibility(View.GONE);
        // With a null model or payload the spinner is hidden and the list is left alone.
        if ((model == null) || (model.object == null)) return;

        List<CityModel.Data> data = (List<CityModel.Data>) model.object;
        // An empty list from the server leaves the current items in place.
        if (data.size() > 0) {
            districts.clear();
            List<CityItem> hots = new ArrayList<>();
            // For example, hot [P, Q] plus lettered items under D and A ends up as P, Q, the A
            // items, then the D items.
            districts = parseDistricts(data, hots);
            Collections.sort(districts, comparator);
            districts.addAll(0, hots);
            adapter.updateList(districts);
        }
    }

    /**
     * Follows the same rule as the city list. Regions without areas are dropped, and hot regions
     * fill hotDistricts with the region name as their sort letters. Other items get their region's
     * single upper-cased letter A–Z, or "#" for any other or null name.
     */
    private List<CityItem> parseDistricts(List<CityModel.Data> data, List<CityItem> hotDistricts) {
        List<CityItem> items = new ArrayList<>();
        for (CityModel.Data region : data) {
            if ((region.areas == null) || region.areas.isEmpty()) continue;
            if ((region.name != null) && region.name.contains("热门城市")) {
                for (CityModel.Areas areas : region.areas) {
                    CityItem cityItem = new CityItem();
                    cityItem.setName(areas.name);
                    cityItem.setAreaId(areas.areaId);
                    cityItem.setSortLetters(region.name);
                    hotDistricts.add(cityItem);
                }
            } else {
                for (CityModel.Areas areas : region.areas) {
                    CityItem cityItem = new CityItem();
                    cityItem.setName(areas.name);
                    cityItem.setAreaId(areas.areaId);
                    if (region.name != null) {
                        String sort = region.name.toUpperCase();
                        if (sort.matches("[A-Z]")) {
                            cityItem.setSortLetters(sort.toUpperCase());
                        } else {
                            cityItem.setSortLetters("#");
                        }
                    } else {
                        cityItem.setSortLetters("#");
                    }
                    items.add(cityItem);
                }
            }
        }

        return items;
    }

    private void filterDistricts(String filterStr) {
        List<CityItem> filterCities = new ArrayList<>();

        // Empty text shows the full list with hot items first; otherwise the matches, hot ones
        // included, are sorted together.
        if (TextUtils.isEmpty(filterStr)) {
            filterCities = districts;
        } else {
            for (CityItem city : districts) {
                String name = city.getName();
                // A case-sensitive substring match; a null name would throw here.
                if (name.contains(filterStr)) {
                    filterCities.add(city);
                }
            }

            Collections.sort(filterCities, comparator);
        }

        adapter.updateList(filterCities);
    }
}
