/*
 * Shows one delivery order's details: it reads the order id, fetches the order from the server,
 * and fills a header plus a three-page pager for the sender, receiver and goods tabs.
 * loadOrderDetail is called from onCreate and from the reload button. Its callback either builds a
 * new pager adapter and calls bindData, or shows the reload layout. Page changes and tab clicks
 * both go through selectTab, so the tab colours and underlines follow the visible page. The field
 * call holds the one outstanding request; it is cancelled before each new request and in
 * onDestroy.
 */
package com.syterio.cityexpress.orderDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.activity.BaseActivity;
import com.syterio.cityexpress.model.bean.BaseModel;
import com.syterio.cityexpress.model.bean.OrderDetailModel;
import com.syterio.cityexpress.net.HttpRequest;
import com.syterio.cityexpress.net.ModelCallback;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.widget.CustomViewPager;
import com.syterio.cityexpress.widget.HeaderOnbackBar;

import java.util.Map;

import okhttp3.Call;

public class OrderDetailActivity extends BaseActivity{
    private ImageView stateImage;
    private ImageView typeIcon;
    private TextView orderIdText;
    private TextView timeText;
    private View receiveLine;
    private View senderLine;
    private View goodsLine;
    private RelativeLayout reloadLayout;

    private TextView senderText;
    private TextView receiveText;
    private TextView goodsText;
    private CustomViewPager viewPager;

    /**
     * Order id sent to the server. It is kept across recreation through onSaveInstanceState and
     * stays 0 when neither the intent nor the saved state supplies it.
     */
    private int orderId;
    /**
     * The request currently in flight, or null before the first load. Each load replaces it.
     */
    private Call call;


    /**
     * Does nothing if the caller is already destroyed. expressOrderType 2 selects quickDeliverOrderDetailUrl
     * and the express icon; any other value uses deliverOrderDetailUrl. The result comes back
     * under request code 1234.
     */
    public static void start(Activity context,int orderId,int expressOrderType){
        if(AndroidUtils.isActivityDestroyed(context)){
            return;
        }

        Intent intent=new Intent(context,OrderDetailActivity.class);
        intent.putExtra("order_id",orderId);
        intent.putExtra("expressOrderType",expressOrderType);
        context.startActivityForResult(intent,1234);
    }

    /**
     * Gives BaseActivity the camera and external-storage write permission names this screen
     * declares.
     */
    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail);
        // A null bundle is swapped for an empty one so the next read falls back to 0 instead of
        // failing.
        if(savedInstanceState==null){
            savedInstanceState=new Bundle();
        }
        orderId= savedInstanceState.getInt("order_id",0);
        // The intent extra wins and the saved value is only its default. For example, with a saved
        // 7 and an intent carrying 12, orderId is 12. With no intent extra it stays 7.
        orderId=getIntent().getIntExtra("order_id",orderId);

        // find views
        initViews();
        // initViews must run first, because the response callbacks and bindData use the view
        // fields it assigns.
        loadOrderDetail();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request when the screen is destroyed; the callbacks also check for a
        // destroyed activity.
        HttpRequest.cancelCall(call);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("order_id",orderId);
    }

    /**
     * Maps the order status to a progress image and a starting page. Status 3 opens the sender
     * page (0), 4 the receiver page (1) and 5 the goods page (2).
     */
    private void updateProgress(int status){
        switch (status) {
            case 3:
                stateImage.setImageResource(R.drawable.bg_progress03);
                viewPager.setCurrentItem(0);
                break;
            case 4:
                stateImage.setImageResource(R.drawable.bg_progress02);
                viewPager.setCurrentItem(1);
                break;
            case 5:
                stateImage.setImageResource(R.drawable.bg_progress01);
                viewPager.setCurrentItem(2);
                break;
            // Any other status, for example 0 or 6, clears the progress image and opens the goods
            // page.
            default:
                stateImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                viewPager.setCurrentItem(2);
                break;
        }
    }


    public void loadOrderDetail() {
        showLoading(false);
        Map<String,String> params=new ArrayMap<>(2);
        params.put("orderId", String.valueOf(orderId));
        // Cancels the previous request before starting a new one, so only the latest response
        // updates the views.
        HttpRequest.cancelCall(call);
        // Default 1 sends every value except 2 to deliverOrderDetailUrl.
        String api= getIntent().getIntExtra("expressOrderType", 1) ==
                2?quickDeliverOrderDetailUrl:
                deliverOrderDetailUrl;
        call = HttpRequest.getWithParams(api,params, new ModelCallback<BaseModel<OrderDetailModel>>() {
                    @Override
                    protected void onSuccess(@NonNull  BaseModel<OrderDetailModel> detailModel) {
                        // The response can arrive after the activity is gone; touching views then
                        // is skipped.
                        if(AndroidUtils.isActivityDestroyed(OrderDetailActivity.this)){
                            return;
                        }

                        hideLoading();
                        // A reply without an order object is handled like a failure: the pager is
                        // hidden and the reload layout is shown.
                        if(detailModel.object != null) {
                            reloadLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                            // Each successful load gets a fresh adapter built from the new order.
                            // bindData then sets the page through updateProgress.
                            viewPager.setAdapter(new OrderDetailPagerApapter(getSupportFragmentManager(), detailModel.object));
                            bindData(detailModel.object);
                        } else {
                            reloadLayout.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(@NonNull String msg) {
                        if(AndroidUtils.isActivityDestroyed(OrderDetailActivity.this)){
                            return;
                        }

                        hideLoading();
                        reloadLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        showToast(msg, Toast.LENGTH_SHORT);
                        // Passing null clears the order id and time texts.
                        bindData(null);
                    }
                });
    }

    private void bindData(OrderDetailModel bean) {
        if (bean == null) {
            timeText.setText("");
            orderIdText.setText("");
        }else {
            orderIdText.setText(String.valueOf(bean.orderId));
            // A missing creation time shows as an empty string.
            if(bean.createTime==null){
                timeText.setText("");
            }else
                timeText.setText(bean.createTime);

            // Moves the pager to the page for the status; onPageSelected then highlights the
            // matching tab.
            updateProgress(bean.status);
            // 根据销售方式，设置快件类型
            if(getIntent().getIntExtra("expressOrderType",1) == 2){
                typeIcon.setImageResource(R.drawable.icon_express_order);
            }else {
                // For non-express orders, an orderTypeName equal to this constant gets the
                // reservation icon. Every other value, null included, gets the rapid icon.
                if ("\u9884\u7ea6\u8ba2\u5355".equals(bean.orderTypeName)) {
                    typeIcon.setImageResource(R.drawable.icon_reservation02);
                } else {
                    typeIcon.setImageResource(R.drawable.icon_rapidly);
                }

            }

        }
    }

    protected void initViews() {
        HeaderOnbackBar header = (HeaderOnbackBar) findViewById(R.id.header_bar);
        orderIdText = (TextView) findViewOf(R.id.tv_order_id);
        timeText = (TextView) findViewOf(R.id.tv_time);
        typeIcon = (ImageView) findViewOf(R.id.iv_type_icon);
        stateImage = (ImageView) findViewOf(R.id.iv_state);
        receiveLine = findViewOf(R.id.v_receive);
        goodsLine = findViewOf(R.id.v_goods);
        senderLine = findViewOf(R.id.v_sender);
        reloadLayout = (RelativeLayout) findViewOf(R.id.rl_reload);

        receiveText = (TextView) findViewOf(R.id.tv_receive);
        senderText = (TextView) findViewOf(R.id.tv_sender);
        goodsText = (TextView) findViewOf(R.id.tv_goods);
        viewPager = (CustomViewPager) findViewOf(R.id.viewpager);
        // A limit of 3 keeps all three fragments alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes and with setCurrentItem calls made
                // from code.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One listener serves the tabs, the reload button and the header back button, told apart
        // by view id. A tab click styles the tab directly and also moves the pager.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_sender:
                        selectTab(0);
                        viewPager.setCurrentItem(0);
                        break;

                    case R.id.tv_receive:
                        selectTab(1);
                        viewPager.setCurrentItem(1);
                        break;

                    case R.id.tv_goods:
                        selectTab(2);
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.tv_reload:
                        loadOrderDetail();
                        break;
                    case R.id.left_btn:
                        finish();
                        break;
                }

            }
        };
        receiveText.setOnClickListener(l);
        senderText.setOnClickListener(l);
        goodsText.setOnClickListener(l);
        findViewOf(R.id.tv_reload).setOnClickListener(l);
        header.setOnBackClickListener(l, -1);

        // Each underline is sized from its tab text once layout has measured the text.
        matchWidth(receiveText, receiveLine);
        matchWidth(senderText, senderLine);
        matchWidth(goodsText, goodsLine);
    }

    /**
     * Sets the width of view to the measured width of base plus the value AndroidUtils.pxToDp
     * returns for 8.0F. The work waits for the first global layout, because before that getWidth
     * returns 0.
     */
    private void matchWidth(final View base, final View view) {
        ViewTreeObserver vto1 = base.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once and not on every later
                // layout pass.
                base.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                view.getLayoutParams().width = base.getWidth() + AndroidUtils.pxToDp(base.getContext(), 8.0F);
                view.requestLayout();
            }
        });
    }

    /**
     * Highlights tab index 0, 1 or 2 in the selected colour and shows only its underline; the
     * other two tabs turn black. Other indexes change nothing.
     */
    private void selectTab(int index) {
        String selectedStr = "#494EFE";
        switch (index) {
            case 0:

                senderText.setTextColor(Color.parseColor(selectedStr));
                receiveText.setTextColor(Color.BLACK);
                goodsText.setTextColor(Color.BLACK);
                senderLine.setVisibility(View.VISIBLE);
                receiveLine.setVisibility(View.GONE);
                goodsLine.setVisibility(View.GONE);
                break;
            case 1:
                receiveText.setTextColor(Color.parseColor(selectedStr));
                senderText.setTextColor(Color.BLACK);
                goodsText.setTextColor(Color.BLACK);
                senderLine.setVisibility(View.GONE);
                receiveLine.setVisibility(View.VISIBLE);
                goodsLine.setVisibility(View.GONE);
                break;
            case 2:
                goodsText.setTextColor(Color.parseColor(selectedStr));
                receiveText.setTextColor(Color.BLACK);
                senderText.setTextColor(Color.BLACK);
                senderLine.setVisibility(View.GONE);
                receiveLine.setVisibility(View.GONE);
                goodsLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }
}
