/*
 * Drives a courier home screen: it shows the current place and city, a paged list of grabbable
 * orders for that city, today's finished-order count and balance, the courier's name, avatar and
 * message badge, and a checkbox that switches order grabbing on the server. Location fixes arrive
 * through an AMap listener that is registered only between onResume and onPause. Each fix updates
 * the city, which resets paging and reloads orders when the city changes, and the fix is uploaded
 * at most once a minute. loadOrders pages through orders using the shared city and pageNo fields,
 * while loadHomeData fills the header from two independent requests. Each request is kept in a
 * Call field, so a newer request, or onDestroyView, cancels the one before it.
 */
package com.syterio.cityexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.MainActivity;
import com.syterio.cityexpress.activity.mine.SettingActivity;
import com.syterio.cityexpress.adapter.HomeAdapter;
import com.syterio.cityexpress.lbs.LocationClientFactory;
import com.syterio.cityexpress.lbs.LocationUploader;
import com.syterio.cityexpress.model.UserSession;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.DeliverInfoModel;
import com.syterio.cityexpress.model.bean.ListItemModel;
import com.syterio.cityexpress.model.bean.Order;
import com.syterio.cityexpress.model.bean.TodayWork;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.DeliverChecker;
import com.syterio.cityexpress.util.ImageLoader;
import com.syterio.cityexpress.util.PrefsStore;
import com.syterio.cityexpress.util.AndroidUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;

/**
 * The fragment is its own click listener for the avatar, the grab checkbox and the city label, and
 * dispatches on the view id in onClick.
 */
public class HomePageFragment_new extends BaseFragment implements View.OnClickListener
{
    /**
     * Its selected state holds the last grab setting the server accepted, which is also stored in
     * PrefsStore. Its checked state is only the visual tick and is reset to the selected state
     * whenever a toggle is refused or fails.
     */
    private CheckBox grabCheckBox;
    private TextView locationView;
    private TextView nameView;
    private ImageView avatarView;
    private TextView neighborOrderNumView;
    private TextView todayFinishOrderNumView;
    private TextView moneyView;
    /**
     * Looked up in the host activity rather than the fragment layout, and left null if that view
     * is not a TextView, so every use checks for null.
     */
    private TextView messageNumView;
    /**
     * Also taken from the host activity, because the city label lives outside the fragment's own
     * layout.
     */
    private TextView cityView;

    private HomeAdapter adapter;
    private View emptyOrdersView;
    private SwipeRefreshLayout refreshLayout;

    private RequestOptions avatarOptions;
    private AppBarLayout appBarLayout;
    /**
     * AppBarLayout reports an offset of 0 when fully expanded and a negative offset while
     * collapsing, so pull-to-refresh is allowed only when the bar is fully open. This stops a
     * downward swipe on a collapsed bar from starting a refresh. The scroll listener also sets
     * this flag, so whichever runs last decides.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener()
    {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
        {
            if (refreshLayout != null)
            {
                refreshLayout.setEnabled(verticalOffset >= 0);
            }
        }
    };

    /**
     * Each in-flight request is kept so that starting the same request again, or destroying the
     * view, can cancel it first.
     */
    private Call grabStatusCall;
    private Call todayWorkCall;
    private Call orderListCall;
    private Call deliverInfoCall;

    /**
     * Null until a saved city is read or the first fix arrives; loadOrders does nothing but stop
     * the spinner while it is null.
     */
    private String city;
    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;

    /**
     * Stays 0 until deliver info loads, so the grab checkbox refuses every toggle until the first
     * successful load.
     */
    private int applyStatus;
    private DeliverInfoModel deliverInfo;

    private final String pageSize = "10";
    /**
     * One-based page index. It is raised before a load-more request and lowered again when that
     * page comes back empty or fails, so the next scroll asks for the same page again.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pageNo = 1;
        locationListener = new AMapLocationListener()
        {
            // The listener only reads this timestamp; it is handed to uploadLocation together with
            // each fix that passes the interval check.
            private AtomicLong lastUploadNanos = new AtomicLong();

            @Override
            public void onLocationChanged(AMapLocation location)
            {
                // Only fixes with error code 0 are used; failed fixes are dropped without any
                // message.
                if (location != null && location.getErrorCode() == 0)
                {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    handleLocation(location, latitude, longitude);

                    // report the position at most once every 60 seconds
                    if (System.nanoTime() - lastUploadNanos.get() > 60000000000L)
                    {
                        LocationUploader.uploadLocation(location.getAddress(), latitude, longitude, lastUploadNanos);
                    }
                }
            }
        };
    }

    /**
     * Picks a label for the place: the POI name, else the AOI name, else the full address cut just
     * after the city name. For example, if the city is 3 characters long and starts at index 4 of
     * the address, the label becomes the address from index 7 onward. When the city does not occur
     * in the address, the whole address is kept.
     */
    private void handleLocation(AMapLocation location, double latitude, double longitude)
    {
        String locationCity = location.getCity();
        String locationInformation = location.getPoiName();
        if (locationInformation == null)
        {
            locationInformation = location.getAoiName();
            if (locationInformation == null)
            {
                locationInformation = location.getAddress();
                if (locationCity != null && locationInformation != null)
                {
                    int cityEnd = locationInformation.indexOf(locationCity);
                    if (cityEnd >= 0)
                    {
                        locationInformation = locationInformation.substring(cityEnd + locationCity.length());
                    }
                }
            }
        }
        updateLocation(locationCity, locationInformation, latitude, longitude);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_homepage_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Moves the refresh spinner so it comes to rest 24dp below the top of the layout,
        // converted from dp to pixels for this screen.
        refreshLayout.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The location client is created here and destroyed in onDestroyView, so each new view
        // gets a fresh client. If no city was saved, the first loadOrders only stops the spinner,
        // and orders load once updateLocation receives a city.
        AMapLocationClient client = new AMapLocationClient(context);
        locationClient = LocationClientFactory.create(client);
        city = PrefsStore.getSavedCity(context);
        if (city != null)
        {
            cityView.setText(city);
        }
        refreshLayout.setRefreshing(true);
        loadOrders(false);
        loadHomeData();
    }

    /**
     * Some views come from the host activity, the rest from this fragment's layout. The refresh
     * listener and the scroll listener both use the shared pageNo and adapter.
     */
    private void initViews(View view)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            View msgNumView = activity.findViewById(R.id.tv_msg_num);

            if (msgNumView instanceof TextView)
            {
                messageNumView = (TextView)msgNumView;
            }
            cityView = (TextView)activity.findViewById(R.id.tv_city);

            View container = activity.findViewById(R.id.ll_homepage);
            // Forwards the tap to MainActivity as a menu click. It refreshes the header only when
            // this tab was already selected, so only a second tap on the home tab reloads data.
            container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Activity activity = getActivity();
                    if (activity instanceof MainActivity)
                    {
                        ((MainActivity)activity).onMainMenuClick(view);
                    }
                    if (view.isSelected())
                    {
                        refreshData();
                    }
                    view.setSelected(true);
                }
            });
        }

        grabCheckBox = (CheckBox)view.findViewById(R.id.cb_gray);
        // The stored preference seeds the selected state, and the checked tick is copied from it
        // so both start in agreement.
        grabCheckBox.setSelected(PrefsStore.isEnabledForCurrentUser(activity));
        grabCheckBox.setOnClickListener(this);
        grabCheckBox.setChecked(grabCheckBox.isSelected());

        locationView = (TextView)view.findViewById(R.id.tv_localtion);
        nameView = (TextView)view.findViewById(R.id.tv_name);
        avatarView = (ImageView)view.findViewById(R.id.iv_touxiang);
        avatarView.setOnClickListener(this);
        neighborOrderNumView = (TextView)view.findViewById(R.id.tv_neighbor_order_num);
        todayFinishOrderNumView = (TextView)view.findViewById(R.id.tv_today_finish_order_num);
        moneyView = (TextView)view.findViewById(R.id.tv_money);

        cityView.setOnClickListener(this);
        TextView emptyOrdersTextView = (TextView) view.findViewById(R.id.tv_not_orders);
        emptyOrdersTextView.setText("当前无可接订单，请及时关注>_<！");
        emptyOrdersView = view.findViewById(R.id.ll_not_orders);

        adapter = new HomeAdapter();
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        emptyOrdersView.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        // A pull restarts paging: it hides the footer, returns to page 1 and reloads with
        // reset=true, so the old list is replaced only once the new first page arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                adapter.setFooterState(View.GONE, null);
                pageNo = 1;
                emptyOrdersView.setVisibility(View.GONE);
                loadOrders(true);
                loadHomeData();
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            private int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops with the last item visible and a
                // city is known. pageNo is bumped before the request and rolled back if the page
                // comes back empty or fails.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1) == adapter.getItemCount() && !AndroidUtils.isBlank(city))
                {
                    adapter.setFooterState(View.VISIBLE, "正在加载更多");
                    pageNo += 1;
                    loadOrders(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // The top of the first child is negative once the list has scrolled past its
                // start, so refresh is enabled only when the list sits at its very top.
                int topRowVerticalPosition = recyclerView == null || recyclerView.getChildCount() == 0 ?
                                             0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        appBarLayout = (AppBarLayout)view.findViewById(R.id.app_bar_layout);
    }

    @Override
    public void onDestroyView()
    {
        // All four pending requests are cancelled before the view goes away, and the location
        // client is destroyed after super, since it is recreated in onActivityCreated.
        HttpRequest.cancelCall(grabStatusCall);
        HttpRequest.cancelCall(orderListCall);
        HttpRequest.cancelCall(todayWorkCall);
        HttpRequest.cancelCall(deliverInfoCall);
        super.onDestroyView();
        if(locationClient != null)
        {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (appBarLayout != null)
        {
            // Listeners are added here and removed in onPause, so offsets and location fixes are
            // handled only while the fragment is resumed.
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }

        if (locationClient != null)
        {
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (appBarLayout != null)
        {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        }

        if (locationClient != null)
        {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stopLocation();
        }
    }

    /**
     * A city equal to the current one causes no reload. The label is updated only when it is not
     * null, while the coordinates are always passed to the adapter, which is redrawn, and always
     * saved, even when the city is null.
     */
    private void updateLocation(String city, String locationInformation, double latitude, double longitude)
    {
        if (city != null)
        {
            // The new city is stored first, because loadOrders reads it.
            boolean cityChanged = !city.equals(this.city);
            this.city = city;
            if (cityChanged)
            {
                pageNo = 1;
                loadOrders(true);
            }
            if (cityView != null)
            {
                cityView.setText(this.city);
            }
            PrefsStore.saveCity(context, city);
        }
        if (locationInformation != null && locationView != null)
        {
            locationView.setText(locationInformation);
        }
        if (adapter != null)
        {
            adapter.setOrigin(latitude, longitude, locationInformation);
            adapter.notifyDataSetChanged();
        }
        PrefsStore.saveLocation(latitude, longitude);
    }

    /**
     * With reset=true the list is cleared on success; with false the page is appended. Because
     * clearing waits for the response, the old list stays visible while loading. If the fragment
     * is torn down first, the null adapter check makes the success callback return early.
     */
    private void loadOrders(final boolean reset)
    {
        if (city == null)
        {
            if (refreshLayout != null)
            {
                refreshLayout.setRefreshing(false);
            }
            return;
        }

        Map<String, String> params = new ArrayMap<>(4);

        params.put("cityName", city);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", pageSize);
        // Only one list request runs at a time. A refresh or a city change cancels a pending
        // load-more, and that cancelled page's pageNo is not rolled back.
        HttpRequest.cancelCall(orderListCall);
        orderListCall = HttpRequest.getWithParams(granOrderListUrl, params, new ModelCallback<ListItemModel<Order>>()
        {
            @Override
            protected void onSuccess(@NonNull ListItemModel<Order> model)
            {
                if (adapter == null)
                {
                    return;
                }
                if (refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
                if (reset)
                {
                    adapter.clearOrders();
                }

                if (model.object != null && model.object.size() > 0)
                {
                    adapter.addOrders(model.object);
                }
                else
                {
                    // An empty page rolls paging back: if page 3 comes back empty, pageNo returns
                    // to 2 and the next scroll to the bottom asks for page 3 again. Page 1 is
                    // never lowered.
                    if (pageNo > 1)
                    {
                        pageNo -= 1;
                    }
                    // The footer stays hidden in both cases; it gets its end-of-list text only
                    // when orders are already shown.
                    if (adapter.getItemCount() > 1)
                    {
                        adapter.setFooterState(View.GONE, "没有更多了>_<！");
                    }
                    else
                    {
                        adapter.setFooterState(View.GONE, null);
                    }
                }

                if (neighborOrderNumView != null)
                {
                    // Shows the count field from the response, not the number of orders loaded so
                    // far.
                    neighborOrderNumView.setText(String.valueOf(model.count));
                }

                if (emptyOrdersView != null)
                {
                    // The empty placeholder shows only when the adapter holds at most one item.
                    emptyOrdersView.setVisibility(adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            protected void onError(@NonNull String message)
            {
                if (refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
                if (emptyOrdersView != null)
                {
                    // On failure, already loaded orders stay on screen, the nearby count shows 0,
                    // and a load-more page is rolled back as in the success path.
                    emptyOrdersView.setVisibility(adapter != null && adapter.getItemCount() > 1 ? View.GONE : View.VISIBLE);
                }
                if (neighborOrderNumView != null)
                {
                    neighborOrderNumView.setText("0");
                }
                if (pageNo > 1)
                {
                    pageNo -= 1;
                }
                if(adapter!=null)
                {
                    adapter.setFooterState(View.GONE, null);
                }
            }
        });
    }

    /**
     * Two independent requests fill the header. Neither success path stops the refresh spinner;
     * that is left to loadOrders, while each error path stops it.
     */
    private void loadHomeData()
    {
        HttpRequest.cancelCall(todayWorkCall);
        todayWorkCall = HttpRequest.get(signCountUrl, new ModelCallback<BaseModel<TodayWork>>()
        {
            @Override
            protected void onSuccess(@NonNull BaseModel<TodayWork> model)
            {
                if (model.object != null)
                {
                    if (todayFinishOrderNumView != null)
                    {
                        todayFinishOrderNumView.setText(String.valueOf(model.object.orderCount));
                    }
                    if (moneyView != null)
                    {
                        // The balance is shown with a fixed prefix character in front of it.
                        moneyView.setText(new StringBuilder().append("\uffe5").append(model.object.balance).toString());
                    }
                }
            }

            @Override
            protected void onError(@NonNull String message)
            {
                if (refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
                if (todayFinishOrderNumView != null)
                {
                    todayFinishOrderNumView.setText("-");
                }
                if (moneyView != null)
                {
                    moneyView.setText("￥-");
                }
            }
        });

        HttpRequest.cancelCall(deliverInfoCall);
        deliverInfoCall = HttpRequest.get(deliverInfoUrl, new ModelCallback<BaseModel<DeliverInfoModel>>()
        {
            @Override
            protected void onSuccess(@NonNull BaseModel<DeliverInfoModel> result)
            {
                if (result.object != null)
                {
                    UserSession.saveUserNames(result.object.userId, result.object.nickName, result.object.realName);
                    // The user names are stored in UserSession and the apply status is checked
                    // against this fragment before any views are updated.
                    DeliverChecker.checkApplyStatus(HomePageFragment_new.this, result.object);
                    if (nameView != null)
                    {
                        // The name falls back from real name to nickname to an empty string, so
                        // the label never shows a stale name.
                        String name = result.object.realName;
                        if (name == null)
                        {
                            name = result.object.nickName;
                            if (name == null)
                            {
                                name = "";
                            }
                        }
                        nameView.setText(name);
                    }
                    if (avatarView != null)
                    {
                        ImageLoader.loadImageWithFragment(HomePageFragment_new.this, result.object.photoUrl, buildAvatarOptions(avatarView), avatarView);
                    }
                    // The badge is shown with the count only when there is at least one message;
                    // otherwise it is hidden and cleared.
                    if (messageNumView != null)
                    {
                        messageNumView.setVisibility(View.VISIBLE);
                        if (result.object.totalMessage > 0)
                        {
                            messageNumView.setVisibility(View.VISIBLE);
                            messageNumView.setText(String.valueOf(result.object.totalMessage));
                        }
                        else
                        {
                            messageNumView.setVisibility(View.GONE);
                            messageNumView.setText("");
                        }
                    }
                    // Kept for the grab checkbox gate in onClick, and the whole model is kept for
                    // openSettings.
                    applyStatus = result.object.applyStatus;
                    deliverInfo = result.object;
                }
            }

            @Override
            protected void onError(@NonNull String message)
            {
                showToast(message, Toast.LENGTH_SHORT);
                if (refreshLayout != null)
                {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Built once and reused for every later avatar load. Each side is at least 67dp, or larger if
     * the view was already measured bigger: at a density of 3 that is 201px, and a view 240px wide
     * gives a width of 240.
     */
    private RequestOptions buildAvatarOptions(View view)
    {
        if (avatarOptions == null)
        {
            int width = AndroidUtils.dpToPx(view.getContext(), 67);
            int height = width;
            width = Math.max(view.getWidth(), width);
            height = Math.max(view.getHeight(), height);
            avatarOptions = new RequestOptions().override(width, height).circleCrop()
                            .placeholder(R.drawable.uni_loading_circle_pic).error(R.drawable.bj_toux);
        }
        return avatarOptions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the header is reloaded when request code 615 returns with an OK result; the order
        // list is not touched.
        if (resultCode == Activity.RESULT_OK && requestCode == 615)
        {
            loadHomeData();
        }
    }

    @Override
    public void refreshData()
    {
        loadHomeData();
    }

    /**
     * Does the same as a pull-to-refresh but is started from code, so it turns on the spinner
     * itself first.
     */
    public void resetAndReload()
    {
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(true);
        }
        if (adapter != null)
        {
            adapter.setFooterState(View.GONE, null);
        }
        pageNo = 1;
        if (emptyOrdersView != null)
        {
            emptyOrdersView.setVisibility(View.GONE);
        }
        loadOrders(true);
        loadHomeData();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_touxiang:
                openSettings();
                break;
            case R.id.cb_gray:
                // only approved couriers (apply status 3) may change the grab setting
                if (applyStatus != 3)
                {
                    // A refused toggle puts the tick back to the stored selected state and sends
                    // no request.
                    showToast("你还没有成为闪递员，无法使用接单设置", Toast.LENGTH_SHORT);
                    ((CheckBox)v).setChecked(((CheckBox)v).isSelected());
                    return;
                }
                ((CheckBox)v).setEnabled(false);
                // The checkbox is disabled until the reply arrives, so a second tap cannot send a
                // second toggle. Value 2 is sent when the current confirmed state is selected, and
                // 1 otherwise.
                Map<String, String> params = new ArrayMap<>(2);
                params.put("grabStatus", ((CheckBox)v).isSelected() ? "2" : "1");
                HttpRequest.cancelCall(grabStatusCall);
                grabStatusCall = HttpRequest.getWithParams(setGrabUrl, params, new ModelCallback<BaseModel<?>>()
                {

                    @Override
                    protected void onSuccess(@NonNull BaseModel<?> result)
                    {
                        grabCheckBox.setEnabled(true);
                        // The confirmed state flips only after the server accepts the change, and
                        // it is saved before the tick is updated to match it.
                        boolean checked = !grabCheckBox.isSelected();
                        grabCheckBox.setSelected(checked);
                        PrefsStore.setEnabledForCurrentUser(grabCheckBox.getContext(), checked);
                        grabCheckBox.setChecked(checked);
                    }

                    @Override
                    protected void onError(@NonNull String message)
                    {
                        grabCheckBox.setEnabled(true);
                        // On failure the selected state is left as it was and the tick is snapped
                        // back to it.
                        grabCheckBox.setChecked(grabCheckBox.isSelected());
                        showToast(message, Toast.LENGTH_SHORT);
                    }
                });
                break;
            case R.id.tv_city:
                // The city label re-runs handleLocation on the last known fix, which can change
                // the city and reload orders. The success toast is shown only when the coordinate
                // check passes; every other path falls through to the failure toast.
                if (locationClient != null)
                {
                    AMapLocation lastLocation = locationClient.getLastKnownLocation();
                    if (lastLocation != null){
                        double latitude = lastLocation.getLatitude();
                        double longitude = lastLocation.getLongitude();
                        handleLocation(lastLocation,latitude,longitude);
                        if (latitude > 0 && longitude > latitude){
                            showToast("定位成功",Toast.LENGTH_SHORT);
                            break;
                        }
                    }
                }
                showToast("定位失败", Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Profile fields are added only once deliver info has loaded; before that, settings opens
     * without any extras.
     */
    private void openSettings()
    {
        Intent i = new Intent(getActivity(), SettingActivity.class);
        if(deliverInfo!=null){
            i.putExtra("photoUrl",deliverInfo.photoUrl);
            i.putExtra("mobile",deliverInfo.mobile);
            i.putExtra("nickName",deliverInfo.nickName);
            i.putExtra("city",deliverInfo.city);
            i.putExtra("district",deliverInfo.district);
            i.putExtra("profession",deliverInfo.profession);
            i.putExtra("sign",deliverInfo.sign);
            i.putExtra("setPayPassword",deliverInfo.setPayPassword);
            i.putExtra("sex",deliverInfo.sex);
        }
        startActivity(i);
    }
}
