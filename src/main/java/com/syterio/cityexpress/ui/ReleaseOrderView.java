/*
 * Builds and runs the order-entry screen: an ad carousel, start and end address fields, a weight
 * field with plus and minus buttons, a row of order-list shortcuts and a submit button. Tapping an
 * address field opens a location picker for a result. The public setStartPointMessage and
 * setEndPointMessage take the chosen LocationBean, show it and geocode it. Two geocoders write
 * startLocation or endLocation, chosen by the shared isStartResult flag, and when both coordinates
 * are known distance holds the gap between them in kilometres. Submit checks the weight, then
 * passes the address beans, weight, distance and start coordinates to the order activity. On a
 * successful server fetch the ads are written to a local database and the carousel gets the new
 * image URLs.
 */
package com.syterio.cityexpress.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Advertisement;
import com.syterio.cityexpress.bean.LocationBean;
import com.syterio.cityexpress.bean.Result;
import com.syterio.cityexpress.bean.User;
import com.syterio.cityexpress.enums.RoleType;
import com.syterio.cityexpress.ui.ac.AC_Orders;
import com.syterio.cityexpress.ui.ac.AC_POI;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.widget.CarouselView;
import com.syterio.cityexpress.widget.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReleaseOrderView implements View.OnClickListener, OnGetGeoCoderResultListener {
    private Activity context;
    private View view;
    private GeoCoder geoCoder;
    private GeoCoder endGeoCoder;
    /**
     * 编辑框显示起点位置，终点位置，重量
     */
    private EditText et_start, et_end, et_weight;
    /**
     * 底部操作按钮，增加，减少，提交
     */
    private Button btn_sumbit;
    private ImageButton ibtn_add, ibtn_sub;
    /**
     * 显示图片轮播的AD
     */
    private CarouselView ssv_ad;
    /**
     * 当前ad图片视图列表
     */
    private List<View> list;
    /**
     * 重量,距离
     */
    private float weight;
    /**
     * Straight-line distance in kilometres between startLocation and endLocation, or 0 while
     * either is missing; it is recomputed on each geocode result.
     */
    private double distance;
    /**
     * 起点坐标，终点坐标
     */
    private LatLng startLocation, endLocation;
    /**
     * 同时存储一份详细地址数据
     */
    private LocationBean startLocationBean, endLocationBean;
    /**
     * 用来在 geoCoder里面判断的
     */
    private boolean isStartResult;
    private ImageButton switchLoaction;
    private RadioGroup mRadioGroupOrder;

    public ReleaseOrderView(Activity context) {
        this.context = context;
        // The weight starts at 1 until submit or the plus and minus buttons parse the field.
        this.weight = 1;
        view = LayoutInflater.from(context).inflate(R.layout.view_main, null);
        initView();
    }

    /**
     * Gives every radio button the same width, based on the screen width rather than the group's
     * measured size. Six gaps of 5dp, rounded to pixels, plus 6px are subtracted and the rest is
     * split six ways. On a 1080px screen at density 3: 5*3+0.5 truncates to 15, and (1080 - (15*6
     * + 6)) / 6 = 984 / 6 = 164px per button. The group needs at least one child, because child 0
     * is read first.
     */
    private void layoutOrdersView() {
        int radioGroupWidth = mRadioGroupOrder.getWidth();
        int radioButtonCount = mRadioGroupOrder.getChildCount();
        int radioButtonWidth = mRadioGroupOrder.getChildAt(0).getWidth();
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度
        float density = metric.density; // 屏幕密度
        int oneWidth = (width - ((int) (5 * density + 0.5f) * (7 - 1) + 6)) / 6;
        for (int i = 0; i < radioButtonCount; i++) {
            RadioButton rb = (RadioButton) mRadioGroupOrder.getChildAt(i);
            rb.setWidth(oneWidth);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    private void initView() {
        list = new ArrayList<View>();
        initAD();
        ssv_ad = (CarouselView) findViewById(R.id.id_vp_ad);
        et_start = (EditText) findViewById(R.id.id_et_start);
        // Because the address fields cannot take focus, a tap goes to onClick and opens the picker
        // instead of the keyboard.
        et_start.setFocusable(false);
        et_end = (EditText) findViewById(R.id.id_et_end);
        et_end.setFocusable(false);
        btn_sumbit = (Button) findViewById(R.id.id_btn_sumbit);
        et_weight = (EditText) findViewById(R.id.id_et_weight);
        ibtn_add = (ImageButton) findViewById(R.id.id_ibtn_add);
        ibtn_sub = (ImageButton) findViewById(R.id.id_ibtn_sub);
        ibtn_sub.setOnClickListener(this);
        ibtn_add.setOnClickListener(this);
        mRadioGroupOrder = (RadioGroup) findViewById(R.id.radioGroupOrder);
        btn_sumbit.setOnClickListener(this);
        et_end.setOnClickListener(this);
        et_start.setOnClickListener(this);
        // This runs during construction, before layout, which is why the widths come from the
        // display metrics and not from measured views.
        layoutOrdersView();
        TextDrawable td = new TextDrawable(context);
        td.setText("\u516c\u65a4");
        td.setTextColor(context.getResources().getColor(R.color.app_color));
        et_weight.setCompoundDrawablesWithIntrinsicBounds(null, null, td, null);

        // Each check opens the order list for that button. The index is the checked id minus the
        // first child's id, so the buttons need consecutive ids in child order; for example, ids
        // 100 to 105 give indexes 0 to 5. Logged-out users are sent to login instead.
        mRadioGroupOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(UserManager.isLogin()){
                    UIHelper.showMyOrder(context, i - radioGroup.getChildAt(0).getId());
                }else{
                    UIHelper.showLogin(context);
                }
                RadioButton rb = (RadioButton) radioGroup.findViewById(i);
                // Unchecking at once lets the same button be tapped again later, since a checked
                // radio button ignores further taps.
                rb.setChecked(false);
            }
        });

        // geoCoder 初始化
        geoCoder = GeoCoder.newInstance();
        // The main geocoder reports to this object's onGetGeoCodeResult, with isStartResult as
        // setStartPointMessage left it.
        geoCoder.setOnGetGeoCodeResultListener(this);
        endGeoCoder = GeoCoder.newInstance();
        endGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Results from the end geocoder go through the shared handler with isStartResult
                // set to false only for this call, so they land in endLocation; the flag is then
                // set back to true for the start geocoder.
                isStartResult = false;
                ReleaseOrderView.this.onGetGeoCodeResult(result);
                isStartResult = true;
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });

        switchLoaction = (ImageButton) findViewById(R.id.id_switch_location);
        switchLoaction.setOnClickListener(this);
        getAD();
    }

    /**
     * Searches the inflated layout, since this class is not a View itself.
     */
    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_et_start:
                // Request codes 0 (start, with content assist), 1 (end) and 2 (submit) are what
                // the hosting activity gets back in onActivityResult to tell the results apart.
                Intent intent = new Intent(context, AC_POI.class);
                intent.putExtra("isContentAssist", true);
                context.startActivityForResult(intent, 0);
                break;

            case R.id.id_et_end:
                intent = new Intent(context, AC_POI.class);

                context.startActivityForResult(intent, 1);
                break;
            case R.id.id_btn_sumbit:
                // An empty, unparsable or non-positive weight shows the same toast and stops the
                // submit; only the non-positive case also sends a logged-out user to login.
                if (et_weight.getText().toString() == null || TextUtils.isEmpty(et_weight.getText().toString())) {
                    ToastUtils.showMessage(context, "\u91cd\u91cf\u5fc5\u987b\u5927\u4e8e0");
                    return;
                }
                try {
                    weight = Float.parseFloat(et_weight.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showMessage(context, "\u91cd\u91cf\u5fc5\u987b\u5927\u4e8e0");
                    return;
                }
                // check weight
                if (weight <= 0) {
                    ToastUtils.showMessage(context, "\u91cd\u91cf\u5fc5\u987b\u5927\u4e8e0");
                    if (!UserManager.isLogin()) {
                        UIHelper.showLogin(context);
                    }
                    return;
                }

                // The address beans may still be null if nothing was picked. Start coordinates are
                // added only after geocoding has produced them, and distance stays 0 until both
                // ends are geocoded.
                intent = new Intent(context, AC_Orders.class);
                intent.putExtra("startLocationBean", startLocationBean);
                intent.putExtra("endLocationBean", endLocationBean);
                intent.putExtra("volume", weight);
                intent.putExtra("distance", distance);
                if (startLocation != null) {
                    intent.putExtra("startLat", startLocation.latitude);
                    intent.putExtra("startLng", startLocation.longitude);
                }
                context.startActivityForResult(intent, 2);
                break;
            case R.id.id_switch_location:
                swithLoaction();
                break;
            case R.id.id_ibtn_sub:

                // Minus resets an empty or unparsable field to 1.0; otherwise it subtracts one and
                // clamps at 0, so 3 becomes 2.0 and 0.5 becomes 0.0.
                if (et_weight.getText().toString() == null || TextUtils.isEmpty(et_weight.getText().toString())) {
                    et_weight.setText("1.0");
                    return;
                }
                try {
                    weight = Float.parseFloat(et_weight.getText().toString());
                } catch (NumberFormatException e) {
                    et_weight.setText("1.0");
                    return;
                }
                weight -= 1.0f;
                if (weight < 0.0) {
                    weight = 0.0f;
                }
                et_weight.setText(weight + "");

                break;
            case R.id.id_ibtn_add:
                // Plus resets an empty or unparsable field to 1.0; otherwise it adds one, so 2.5
                // becomes 3.5.
                if (et_weight.getText().toString() == null || TextUtils.isEmpty(et_weight.getText().toString())) {
                    et_weight.setText("1.0");
                    return;
                }
                try {
                    weight = Float.parseFloat(et_weight.getText().toString());
                } catch (NumberFormatException e) {
                    et_weight.setText("1.0");
                    return;
                }
                weight += 1.0f;
                et_weight.setText(weight + "");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picked address unless it is blank, keeps a copy of the bean, and geocodes the
     * address with its city. The coordinates arrive later in onGetGeoCodeResult, so startLocation
     * still holds the old value when this returns. A null address throws.
     */
    public void setStartPointMessage(LocationBean loaction) {

        if (!loaction.getFullAdresss().trim().isEmpty()) {
            et_start.setText(loaction.getFullAdresss());
        }

        // The flag must be set before geocode is called so that the reply is stored as the start.
        isStartResult = true;
        startLocationBean = new LocationBean(loaction);
        GeoCodeOption geoCodeOption = new GeoCodeOption();
        geoCodeOption.address(loaction.getFullAdresss());
        geoCodeOption.city(loaction.getCity());
        geoCoder.geocode(geoCodeOption);
    }

    /**
     * Uses the separate end geocoder, whose listener sends the result to endLocation;
     * isStartResult is left unchanged here.
     */
    public void setEndPointMessage(LocationBean loaction) {
        if (!loaction.getFullAdresss().trim().isEmpty()) {
            et_end.setText(loaction.getFullAdresss());
        }
        endLocationBean = new LocationBean(loaction);
        GeoCodeOption geoCodeOption = new GeoCodeOption();
        geoCodeOption.address(loaction.getFullAdresss());
        geoCodeOption.city(loaction.getCity());
        endGeoCoder.geocode(geoCodeOption);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result clears the coordinate for that end, which also resets distance to 0 until
        // that end is geocoded again.
        final LatLng latLng = result == null ? null : result.getLocation();
        if (isStartResult) {
            startLocation = latLng;
        } else {
            endLocation = latLng;
        }
        if (startLocation != null && endLocation != null) {
            // 已经添加了起点和终点的坐标
            distance = DistanceUtil.getDistance(startLocation, endLocation) / 1000;
        } else {
            distance = 0;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    /**
     * 初始化AD数据,从本地数据库读取
     */
    private void initAD() {
        // Builds one stretched image view per ad stored in AD.db. An empty table or any database
        // error falls back to one built-in ad image. The local list inside shadows this field,
        // hence this.list.
        this.list = new ArrayList<View>();
        DbUtils dbUtils = DbUtils.create(context, "AD.db");
        try {
            List<Advertisement> list = dbUtils.findAll(Advertisement.class);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Advertisement ad = list.get(i);
                    ImageView iv_lunbo = new ImageView(context);
                    ImageLoader.getInstance().displayImage(ad.getBigImageURL(), iv_lunbo);
                    iv_lunbo.setScaleType(ImageView.ScaleType.FIT_XY);
                    this.list.add(iv_lunbo);
                }
            } else {
                ImageView iv_lunbo = new ImageView(context);
                iv_lunbo.setImageResource(R.mipmap.ad);
                iv_lunbo.setScaleType(ImageView.ScaleType.FIT_XY);
                this.list.add(iv_lunbo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ImageView iv_lunbo = new ImageView(context);
            iv_lunbo.setImageResource(R.mipmap.ad);
            iv_lunbo.setScaleType(ImageView.ScaleType.FIT_XY);
            this.list.add(iv_lunbo);
        }

    }

    /**
     * 从服务器获取AD图片资源并保存到本地数据库
     */
    private void getAD() {
        Map<String, String> map = new TreeMap<>();
        try {
            RoleType role = null;
            if (UserManager.isLogin()) {
                User user = UserManager.getUserInfo();
                role = user.getAccount().getRoleType();
            } else {
                role = RoleType.PERSONAL;
            }
        } catch (Exception e) {

        }
        // client=1 is the only parameter sent with the ad request.
        map.put("client", "1");
        RequestParams requestParams = HttpUtil.getRequestParams(map);
        HttpUtil.get("http://www.app-server.example:6161/Arrive/advertisementController/getAdvertisement", requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                Result<Advertisement> adList = Result.parsResultList(jsonStr, new TypeToken<List<Advertisement>>() {
                }.getType());
                // State 0 means success. A non-empty list replaces every stored ad and then gives
                // the image URLs to the carousel; an empty list changes nothing. The carousel is
                // updated only if the database delete and save succeed, because all three share
                // one try.
                if (adList.state == 0) {
                    List<Advertisement> list1 = adList.list;
                    String[] AD = new String[list1.size()];
                    if (list1.size() > 0) {
                        for (int i = 0; i < list1.size(); i++) {
                            AD[i] = list1.get(i).getBigImageURL();
                        }
                        // 保存到数据库
                        DbUtils dbUtils = DbUtils.create(context, "AD.db");
                        try {// 清空所有原来的数据，插入新的数据库
                            dbUtils.delete(Advertisement.class, null);// 清空所有数据
                            dbUtils.saveAll(list1);
                            ssv_ad.setImagesUrl(AD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // On a non-zero state, the server's description is shown as a toast.
                    ToastUtils.showMessage(context, adList.description);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 切换起点终点
     */
    private void swithLoaction() {
        // Swaps the coordinates and the address beans together, so distance, being symmetric,
        // stays correct without a new geocode. A text field changes only when its new bean has an
        // address, so if one end is unset only the other field's text changes.
        LatLng tempLocation = startLocation;
        startLocation = endLocation;
        endLocation = tempLocation;
        // 切换对应存在的详细地址数据
        LocationBean tempLoactionBean = startLocationBean;
        startLocationBean = endLocationBean;
        endLocationBean = tempLoactionBean;
        if (startLocationBean != null) {
            if (startLocationBean.getFullAdresss() != null) {
                et_start.setText(startLocationBean.getFullAdresss());
            }
        }

        if (endLocationBean != null) {
            if (endLocationBean.getFullAdresss() != null) {
                et_end.setText(endLocationBean.getFullAdresss());
            }
        }
    }

}
