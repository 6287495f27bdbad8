/*
 * Lets the user pick a city and then one of its districts, and returns both to the caller. On
 * creation it fetches the city list over HTTP and turns each region into list items. Lettered
 * items are sorted with the pinyin comparator, hot-city items are put in front, and the result
 * goes to the adapter; the side bar jumps to a letter and the filter box narrows the list by name.
 * Tapping a city stores it and opens ChooseDistrictActivity with request code 234. That result
 * comes back through onActivityResult, which joins it with the stored city and finishes with
 * RESULT_OK, while the back arrow finishes with RESULT_CANCELED.
 */
package com.syterio.cityexpress.activity.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.choosecity.ClearEditText;
import com.syterio.cityexpress.choosecity.CityItem;
import com.syterio.cityexpress.choosecity.CityListAdapter;
import com.syterio.cityexpress.choosecity.PinyinComparator;
import com.syterio.cityexpress.choosecity.SideBar;
import com.syterio.cityexpress.model.bean.CityModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * 选择城市
 */
public class ChooseCityActivity extends BaseActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private CityListAdapter adapter;
    private PinyinComparator comparator;

    /**
     * Set on each list tap and read when the district screen returns; while it is null,
     * onActivityResult ignores any result.
     */
    private CityItem selectedCity;
    /**
     * The full list shown when the filter is empty; a new list replaces it each time a response is
     * shown.
     */
    private List<CityItem> cities;
    /**
     * The request in flight, cancelled before a new one starts and when the screen is destroyed.
     */
    private Call call;

    /**
     * Opens the screen for a result with request code 123; the caller reads city_name, city_code,
     * district_name and district_code from the returned Intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseCityActivity.class);
        activity.startActivityForResult(intent, 123);
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city_activity);
        initViews();
    }

    /**
     * Gives RESULT_OK with all four extras only when the city name is not blank and the city code
     * is positive, and RESULT_CANCELED with an empty Intent otherwise. For example, ("", -1, "",
     * -1) from the back arrow cancels. The district values are not checked, so a district code of
     * -1 can go out with RESULT_OK.
     */
    public void finishWithResult(String cityName, int cityCode, String districtName, int districtCode) {
        Intent intent = new Intent();

        int result;
        if (AndroidUtils.isNotBlank(cityName) && cityCode > 0) {
            result = RESULT_OK;
            intent.putExtra("city_name", cityName);
            intent.putExtra("city_code", cityCode);
            intent.putExtra("district_name", districtName);
            intent.putExtra("district_code", districtCode);
        } else {
            result = RESULT_CANCELED;
        }

        setResult(result, intent);
        // setResult has to come first, because the result is delivered when this finishes the
        // screen.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending city request when the screen is torn down.
        HttpRequest.cancelCall(call);
        super.onDestroy();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        HeaderOnbackBar headerBar = (HeaderOnbackBar) findViewById(R.id.header_bar);
        headerBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult("", -1, "", -1);
            }
        }, -1);

        comparator = new PinyinComparator();

        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no item has that letter, so the list does not scroll.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView = (ListView) findViewById(R.id.country_lvcountry);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter rather than from cities, because filtering hands the
                // adapter a different list whose positions differ.
                selectedCity = (CityItem) adapter.getItem(position);
                // The area id travels as the district screen's string parentId, and its answer
                // returns under request code 234.
                ChooseDistrictActivity.start(ChooseCityActivity.this, String.valueOf(selectedCity.getAreaId()));
            }
        });
        cities = new ArrayList<>();
        adapter = new CityListAdapter(this, cities);
        listView.setAdapter(adapter);
        // Started only after the adapter is attached, because the response handler updates it.
        loadCities();

        ClearEditText clearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        clearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and always filters the full list, not the previous
                // result.
                filterCities(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Handles only the district screen's result (code 234), and only after a city was tapped;
        // a cancelled district pick leaves this screen open.
        if ((resCode == RESULT_OK) && (reqCode == 234) && (selectedCity != null) && (data != null)) {
            String districtName;
            // Falls back to -1 if the extra is missing.
            int districtCode = data.getIntExtra("district_code", -1);
            districtName = data.getStringExtra("district_name");

            finishWithResult(selectedCity.getName(), selectedCity.getAreaId(), districtName, districtCode);
        }
    }

    private void loadCities() {
        HttpRequest.cancelCall(call);
        call = HttpRequest.get(cityListUrl, new ModelCallback<CityModel>() {
            @Override
            protected void onSuccess(@NonNull CityModel model) {
                // The response can arrive after the activity is destroyed, so view work is skipped
                // then.
                if (isDestroyedCompat()) return;
                showCities(model);
            }

            @Override
            protected void onError(@NonNull String error) {
                if (isDestroyedCompat()) return;
                progressBar.setVisibility(View.GONE);
                showToast(error, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showCities(CityModel model){
        progressBar.setVisibility(View.GONE);
        // With a null model or payload the spinner is hidden and the list stays as it was.
        if ((model == null) || (model.object == null)) return;

        // Unchecked cast; the payload is treated as a list of regions.
        List<CityModel.Data> data = (List<CityModel.Data>) model.object;
        // An empty response keeps the current list instead of clearing it.
        if (data.size() > 0) {
            cities.clear();
            List<CityItem> hotCities = new ArrayList<>();
            // Hot items go into hotCities and stay out of the sort, so they keep the server's
            // order at the top. For example, hot [X, Y] plus lettered items under C and A ends as
            // X, Y, the A items, then the C items.
            cities = parseCities(data, hotCities);
            Collections.sort(cities, comparator);
            cities.addAll(0, hotCities);
            adapter.updateList(cities);
        }
    }

    /**
     * Sorts regions into hot-city items, which are added to the caller's hotCities, and lettered
     * items, which are returned. Regions with null or empty areas are skipped. A hot item's sort
     * letters are the whole region name. Any other item gets the upper-cased region name if it is
     * exactly one letter A–Z, and "#" otherwise: "b" becomes "B", while "AB" or a null name
     * becomes "#".
     */
    private List<CityItem> parseCities(List<CityModel.Data> data, List<CityItem> hotCities) {
        List<CityItem> items = new ArrayList<>();
        for (CityModel.Data region : data) {
            if ((region.areas == null) || region.areas.isEmpty()) continue;
            if ((region.name != null) && region.name.contains("热门城市")) {
                for (CityModel.Areas areas : region.areas) {
                    CityItem cityItem = new CityItem();
                    cityItem.setName(areas.name);
                    cityItem.setAreaId(areas.areaId);
                    cityItem.setSortLetters(region.name);
                    hotCities.add(cityItem);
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

    private void filterCities(String filterStr) {
        List<CityItem> filterCities = new ArrayList<>();

        // Empty text restores the full list unchanged, with hot items first. Any other text keeps
        // items whose name contains it and sorts them all with the comparator, so matching hot
        // items are sorted in with the rest.
        if (TextUtils.isEmpty(filterStr)) {
            filterCities = cities;
        } else {
            for (CityItem city : cities) {
                String name = city.getName();
                // A case-sensitive substring match on the display name.
                if (name.contains(filterStr)) {
                    filterCities.add(city);
                }
            }

            Collections.sort(filterCities, comparator);
        }

        adapter.updateList(filterCities);
    }
}
