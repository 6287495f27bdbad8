/*
 * Shows an order that is waiting to be signed for and drives the sign-off flow. When the base
 * order screen hands over an order through loaded, initView fills the views and chooses which
 * controls the current user sees. The receiver takes two photos through the camera, and
 * onActivityResult stores their thumbnail paths in imageUrl_1 and imageUrl_2 according to choice.
 * The OK button then sends the user to the payment-mode screen or calls reload, and reloaded
 * finishes the flow. For other viewers, the receiver's profile and map location are fetched over
 * HTTP, and the coordinates are turned into an address by the map SDK's reverse geocoder.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Driver;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.bean.OrderImages;
import com.syterio.cityexpress.bean.TradeRecord;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.enums.TradeRecordStatus;
import com.syterio.cityexpress.ui.OrderActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.FileUtils;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ImageUtils;
import com.syterio.cityexpress.utils.StringUtils;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

//订单详情

@ContentView(R.layout.ac_order_detail_daiqianshou)
public class AC_OrderDetail_daiqianshou extends OrderActivity implements
        View.OnClickListener, OnGetGeoCoderResultListener, View.OnLongClickListener {
    @ViewInject(R.id.Imageviewid)
    private RelativeLayout relativeLayout;
    /**
     * 订单编号
     */
    @ViewInject(R.id.TextViewOrderId)
    private TextView textViewOrderId;

    /**
     * 订单状态
     */
    @ViewInject(R.id.TextViewOrderStatus)
    private TextView textViewOrderStatus;

    /**
     * 约定时间
     */
    @ViewInject(R.id.TextViewAppointmentDate)
    private TextView textViewAppointmentDate;

    /**
     * 上门费
     */
    @ViewInject(R.id.TextViewHomeDeliveryFee)
    private TextView textViewHomeDeliveryFee;


    /**
     * 始发地
     */
    @ViewInject(R.id.TextViewStart)
    private TextView textViewStart;

    /**
     * 目的地
     */
    @ViewInject(R.id.TextViewEnd)
    private TextView textViewEnd;

    /**
     * 物品名称
     */
    @ViewInject(R.id.TextViewGoodName)
    private TextView textViewGoodName;

    /**
     * 件数
     */
    @ViewInject(R.id.TextViewCount)
    private TextView textViewCount;

    /**
     * 重量
     */
    @ViewInject(R.id.TextViewWeight)
    private TextView textViewWeight;

    /**
     * 寄件人
     */
    @ViewInject(R.id.TextViewBookerName)
    private TextView textViewBookerName;

    /**
     * 收货人
     */
    @ViewInject(R.id.TextViewReceiverName)
    private TextView textViewReceiverName;

    /**
     * Tapping this icon or the three below it opens the SMS composer or the dialer for the
     * receiver's or booker's contact number in onClick.
     */
    @ViewInject(R.id.ImageViewReceiverMsg)
    private ImageView imageViewReceiverMsg;

    @ViewInject(R.id.ImageViewReceiverCall)
    private ImageView imageViewReceiverCall;

    @ViewInject(R.id.ImageViewBookerMsg)
    private ImageView imageViewBookerMsg;

    @ViewInject(R.id.ImageViewBookerCall)
    private ImageView imageViewBookerCall;

    @ViewInject(R.id.TextViewMoney)
    private TextView textViewMoney;

    @ViewInject(R.id.TextViewRemark)
    private TextView textViewRemark;

    /**
     * Confirms receipt. initView hides it for anyone other than the order's receiver, shows it
     * again for cash-on-delivery cases, or disables it once a second sign-for photo exists.
     */
    @ViewInject(R.id.ButtonOK)
    private Button buttonOK;

    /**
     * Slots 1 and 2 show the goods photos and open the enlarged viewer on tap. Slots 3 and 4 hold
     * the sign-for photos: a tap retakes the photo with the camera and a long press enlarges it.
     */
    @ViewInject(R.id.ImageViewGoodPicture1)
    private ImageView imageViewGoodPicture1;

    @ViewInject(R.id.ImageViewGoodPicture2)
    private ImageView imageViewGoodPicture2;

    @ViewInject(R.id.ImageViewGoodPicture3)
    private ImageView imageViewGoodPicture3;

    @ViewInject(R.id.ImageViewGoodPicture4)
    private ImageView imageViewGoodPicture4;

    @ViewInject(R.id.TextViewScore)
    private TextView textViewScore;

    /**
     * Set from the "order" intent extra in onCreate and replaced by the order that initView
     * receives. Every handler below dereferences it.
     */
    private Order order;

    /**
     * This avatar and the name view below are filled by getReceiverInfo from the receiver's
     * profile.
     */
    @ViewInject(R.id.ImageViewReceiver)
    private ImageView imageViewReceiver;

    @ViewInject(R.id.TextViewReceiver)
    private TextView textViewReceiver;

    /**
     * Tapping starts getCourierLoaction. The spinner below stays visible from the request until
     * the reverse-geocode result arrives or the request fails.
     */
    @ViewInject(R.id.TextViewRefreshLocation)
    private TextView textViewRefreshLocation;

    @ViewInject(R.id.TextViewRefreshProgressBar)
    private ProgressBar textViewRefreshProgressBar;

    /**
     * 逆地理编码
     */
    private GeoCoder geoCoder;

    /**
     * File Uri handed to the camera as its output target. It is saved in onSaveInstanceState
     * because the camera result can arrive after this activity has been recreated.
     */
    private Uri origUri;

    /**
     * Which sign-for slot the pending photo fills: 1 for picture 3, 2 for picture 4. It is set in
     * onClick before the camera starts, read in onActivityResult, and saved across recreation.
     */
    private int choice;

    /**
     * Local path of the thumbnail for slot 3, and imageUrl_2 likewise for slot 4. Both stay null
     * until a photo is taken, and both must be non-empty before receipt can be confirmed.
     */
    private String imageUrl_1;

    private String imageUrl_2;

    /**
     * Receives the street address from onGetReverseGeoCodeResult.
     */
    @ViewInject(R.id.TextViewAddress)
    private TextView TextViewAddress;

    /**
     * Scratch list of image URLs passed to the big-picture viewer. showPic clears and rebuilds it
     * on every call.
     */
    private ArrayList<String> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before any @ViewInject field is touched, including the geocoder
        // callbacks that write to views.
        ViewUtils.inject(this);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The order may still be null here when no extras were passed. The views are only
            // filled later, from the order given to loaded.
            order = (Order) mBundle.getSerializable("order");
        }
        if (savedInstanceState != null) {
            // Restores the pending camera target and slot so that a photo taken before recreation
            // still lands in the right place.
            origUri = savedInstanceState.getParcelable("origUri");
            choice = savedInstanceState.getInt("choice");
        }
        geoCoder = GeoCoder.newInstance();
        // Results of reverseGeoCode calls come back to this activity through
        // onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origUri", origUri);
        outState.putInt("choice", choice);
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder created in onCreate before the base teardown runs.
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void loaded(Order order) {
        // The order supplied by the base class drives every view and listener set up below.
        initView(order);
    }


    /**
     * Fills the screen from the order, or finishes the activity when the order is null. Listeners
     * are attached here rather than in onCreate, so no control reacts until an order has loaded.
     */
    private void initView(Order order) {
        if (order == null) {
            finish();
        } else {
            this.order = order;

            //訂單編號
            textViewOrderId.setText("订单编号：" + order.getId());

            //訂單狀態
            textViewOrderStatus.setText("待签收");

            //約定時間
            textViewAppointmentDate.setText(order.getDateOfArrival());

            //上門費
            textViewHomeDeliveryFee.setText(String.format("￥%.2f元",
                    order.getHomeDeliveryFee()));

            //始發地
            textViewStart.setText(order.getStartPointCity() + order.getStartPointDetail());

            //目的地
            textViewEnd.setText(order.getDestinationCity() + order.getDestinationDetail());

            //收件人
            textViewReceiverName.setText(order.getReceiverName());

            //寄件人
            textViewBookerName.setText(order.getBookerName());

            //物品名字
            textViewGoodName.setText(order.getGoodsName());

            //重量
            textViewWeight.setText(String.format("%.2fKG", order.getWeight()));

            //運費
            textViewMoney.setText(String.format("%.2f元", order.getPrice()));

            //備註
            textViewRemark.setText(order.getRemark());

            // Each image is loaded only when its URL is non-null. With no OrderImages object at
            // all, all four slots keep their layout defaults.
            OrderImages orderImages = order.getOrderImages();
            if (orderImages != null) {
                //貨品圖片
                if (orderImages.getImage_one_url() != null) {
                    ImageLoader.getInstance().displayImage(orderImages.getImage_one_url(), imageViewGoodPicture1);
                }

                if (orderImages.getImage_two_url() != null) {
                    ImageLoader.getInstance().displayImage(orderImages.getImage_two_url(), imageViewGoodPicture2);
                }

                //签收图片
                if (orderImages.getOrder_image_url1() != null) {
                    ImageLoader.getInstance().displayImage(orderImages.getOrder_image_url1(), imageViewGoodPicture3);
                    // When the current user's account matches the receiver's account and a
                    // sign-for photo already exists on the server, the slot is disabled so it is
                    // not retaken.
                    if (UserManager.getUserInfo().getAccount().getAccount().equals(order.getReceiver().getAccount())) {
                        imageViewGoodPicture3.setEnabled(false);
                    }
                }

                if (orderImages.getOrder_image_url2() != null) {
                    ImageLoader.getInstance().displayImage(orderImages.getOrder_image_url2(), imageViewGoodPicture4);
                    if (UserManager.getUserInfo().getAccount().getAccount().equals(order.getReceiver().getAccount())) {
                        imageViewGoodPicture4.setEnabled(false);
                        // When the second server-side sign-for photo also exists, the order is
                        // treated as already signed, so the button shows that state and is
                        // disabled.
                        buttonOK.setText("已签收");
                        buttonOK.setEnabled(false);
                    }
                }
            }


            // The location refresh only makes sense for non-receivers; for the receiver its row is
            // hidden further down.
            textViewRefreshLocation.setOnClickListener(this);

            imageViewReceiverMsg.setOnClickListener(this);

            imageViewReceiverCall.setOnClickListener(this);

            imageViewBookerMsg.setOnClickListener(this);

            imageViewBookerCall.setOnClickListener(this);

            //上傳圖片
            imageViewGoodPicture1.setOnClickListener(this);
            // Slots 3 and 4 also get long-click listeners, because their normal tap is taken by
            // the camera.
            imageViewGoodPicture2.setOnClickListener(this);
            imageViewGoodPicture3.setOnClickListener(this);
            imageViewGoodPicture4.setOnClickListener(this);
            imageViewGoodPicture3.setOnLongClickListener(this);
            imageViewGoodPicture4.setOnLongClickListener(this);
            //判斷是否显示上傳圖片功能

            if (!order.getReceiver().getId().equals(UserManager.getUserInfo().getAccount().getId())) {
                // A viewer whose account id differs from the receiver's id loses the confirm
                // button and the sign-for photo row. The receiver instead loses the receiver-info
                // row and the location row.
                buttonOK.setVisibility(View.GONE);
                ((View) imageViewGoodPicture3.getParent()).setVisibility(View.GONE);
            } else {
                ((View) imageViewReceiver.getParent()).setVisibility(View.GONE);
                ((View) textViewRefreshLocation.getParent()).setVisibility(View.GONE);
            }
            // The listener is attached whether or not the button is visible, since the checks
            // below can show it again.
            buttonOK.setOnClickListener(this);
            if (order.getReceiverContactTel().equals(UserManager.getUserInfo().getAccount().getAccount())
                    && order.getPayType() == PayType.IT_PAY) {//到付 并且用户为收件人
                // The cash-on-delivery case: the user's account equals the order's receiver
                // contact number and the pay type is IT_PAY. If that number also equals the
                // receiver's account, the button is forced visible with the payment label.
                // Otherwise it is hidden while there is no trade record or the last one failed.
                TradeRecord tr = order.getTradeRecord();
                if (order.getReceiverContactTel().equals(order.getReceiver().getAccount())) {
                    buttonOK.setVisibility(View.VISIBLE);
                    buttonOK.setText("确认支付1");
                } else {
                    if (tr == null ||
                            (tr != null && tr.getStatus() == TradeRecordStatus.PROCESSED_FAILURE)) {
                        buttonOK.setVisibility(View.GONE);
                    }
                }
            }

            //獲取接件人信息
            getReceiverInfo();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id, so each listener registered in initView must have a case here
        // or it falls through to default.
        switch (view.getId()) {
            case R.id.TextViewRefreshLocation:
                getCourierLoaction();
                break;
            case R.id.ImageViewReceiverMsg:
                UIHelper.sms(mContext, order.getReceiverContactTel());
                break;
            case R.id.ImageViewReceiverCall:
                UIHelper.telPhone(mContext, order.getReceiverContactTel());
                break;
            case R.id.ImageViewBookerMsg:
                UIHelper.sms(mContext, order.getBookerContactTel());
                break;
            case R.id.ImageViewBookerCall:
                UIHelper.telPhone(mContext, order.getBookerContactTel());
                break;
            case R.id.ButtonOK:
                // Confirming requires both sign-for photos. With only slot 3 taken, imageUrl_2 is
                // still null and the toast is shown instead.
                if (StringUtils.isEmpty(imageUrl_1) || StringUtils.isEmpty(imageUrl_2)) {
                    ToastUtils.showMessageLong(mContext, "请上传2张物品正反照才能确认收货哦.");
                } else {
                    // Payment is still owed when the user is the contact for an IT_PAY order, or
                    // when the order is ME_PAY paid with offline cash. In either case, with no
                    // trade record or a failed one, the user goes to the payment-mode screen with
                    // the order and both photo paths. The break leaves the switch so reload is
                    // skipped.
                    if ((order.getReceiverContactTel().equals(UserManager.getUserInfo().getAccount().getAccount())
                            && (order.getPayType() == PayType.IT_PAY
                    ))|| (order.getPayType() == PayType.ME_PAY && order.getPayWay() == PayWay.PAY_OFFLINE_CASH)) {
                        TradeRecord tr = order.getTradeRecord();
                        if (tr == null ||
                                (tr != null && tr.getStatus() == TradeRecordStatus.PROCESSED_FAILURE)) {
                            Intent intent = new Intent(mContext, AC_Payment_Mode.class);
                            intent.putExtra("order", order);
                            intent.putExtra("imageUrl_1", imageUrl_1);
                            intent.putExtra("imageUrl_2", imageUrl_2);
                            ToastUtils.showMessage(AC_OrderDetail_daiqianshou.this,"1111");
                            startActivity(intent);
                            finish();
                            break;
                        }
                    }
                    // Otherwise the order is refreshed through the base class. The refreshed order
                    // is handled by the reloaded override below.
                    reload();
                }
                break;
            case R.id.ImageViewGoodPicture1:
                showPic(0);
                break;
            case R.id.ImageViewGoodPicture2:
                showPic(1);
                break;
            case R.id.ImageViewGoodPicture3:
                // The slot number must be stored before the camera starts, because
                // onActivityResult reads it to know where the photo belongs.
                choice = 1;
                startTakePhoto();
                break;
            case R.id.ImageViewGoodPicture4:
                choice = 2;
                startTakePhoto();
                break;

            default:
                break;
        }
    }

    /**
     * Runs with the refreshed order. If an IT_PAY order still has no trade record, or only a
     * failed one, the user goes to payment-mode selection. Otherwise the order-complete screen
     * opens with the id, the receiver contact number, both photo paths and 10.
     */
    @Override
    protected void reloaded(Order order) {
        super.reloaded(order);
        if (order.getPayType() == PayType.IT_PAY
                && (order.getTradeRecord() == null
                || order.getTradeRecord().getStatus() == TradeRecordStatus.PROCESSED_FAILURE)) {
            Intent intent = new Intent(mContext, AC_Payment_Mode.class);
            intent.putExtra("order", order);
            intent.putExtra("imageUrl_1", imageUrl_1);
            intent.putExtra("imageUrl_2", imageUrl_2);
            ToastUtils.showMessage(AC_OrderDetail_daiqianshou.this,"3333");
            startActivity(intent);
            finish();
        } else {
            //货到付款直接完成交易
            UIHelper.showOrderOk(mContext,order.getId(),order.getReceiverContactTel(),imageUrl_1,imageUrl_2,10);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  //actionbar的设置项
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a file named "city_" followed by a 14-digit yyyyMMddHHmmss timestamp and ".jpg" in
     * the app's save directory. It then asks the camera app to write the full-size photo there.
     */
    private void startTakePhoto() {
        String savePath = "";
        // The save directory is only resolved when external storage is mounted, and it is created
        // on demand. Otherwise savePath stays empty and the method returns after a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = FileUtils.getSavePath("cityExpree");
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        //没有挂载SD卡，无法保存文件
        if (StringUtils.isEmpty(savePath)) {
            ToastUtils.showMessage(mContext, "无法保存照片，请检查SD卡是否挂载");
            return;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";//照片命名
        File out = new File(savePath, fileName);
        Uri uri = Uri.fromFile(out);
        // The camera writes to EXTRA_OUTPUT and returns no path, so the target Uri is kept here
        // for onActivityResult.
        origUri = uri;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 101 is the only one onActivityResult turns into an image Uri.
        startActivityForResult(intent, 101);
    }

    /**
     * Fetches the receiver's driver profile with the user's token and the receiver's id. The
     * avatar and name are shown only when Constant.checkStatus accepts the "state" code. Failures
     * and malformed JSON leave both views unchanged.
     */
    public void getReceiverInfo() {
        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("accessToken", UserManager.getUserInfo().getToken());
        paramsMap.put("accountId", order.getReceiver().getId());

        RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);
        HttpUtil.get("http://www.delivery-api.example:6161/Arrive/driver/getDriver", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("info", "json==========" + json);
                try {
                    JSONObject jo = new JSONObject(json);
                    int status = jo.getInt("state");
                    if (Constant.checkStatus(mContext, status)) {
                        String responseData = jo.getString("response_data_key");
                        // Maps the JSON string under response_data_key onto Driver using the gson
                        // instance from the base class.
                        Driver driver = gson.fromJson(responseData, Driver.class);
                        ImageLoader.getInstance().displayImage(driver.getHeadImg(), imageViewReceiver);
                        textViewReceiver.setText(driver.getDriverName());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Turns the camera's file into a thumbnail and records it for the slot in choice. A non-OK
     * result with code 12 hides the confirm button and closes the screen. Any other non-OK result
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        if (resultCode != Activity.RESULT_OK) {
            if(resultCode == 12){
                buttonOK.setVisibility(View.GONE);
                finish();
            }
            return;
        }

        Uri uri = null;
        switch (requestCode) {
            case 101:// 拍照 回传
                uri = origUri;
                break;
            default:
                break;
        }
        if (uri == null) {
            return;
        }

        File img = null;
        if (uri.getScheme().equals("content")) { //Uri  content://...'
            img = FileUtils.uri2File(mContext, uri);
        } else if (uri.getScheme().equals("file")) { // Uri  file:\..
            img = new File(uri.getPath());
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName = "city_" + dateFormat.format(new Date()) + ".jpg";//照片命名

        // The thumbnail gets a fresh timestamped name in the same directory as the original photo,
        // so both files sit side by side.
        File outPath = new File(img.getParent(), fileName);

        try {
            // The last two arguments passed are 600 and 80. A failure keeps the previous slot
            // state and asks for a new photo.
            ImageUtils.createImageThumbnail(mContext, img.getPath(), outPath.getPath(), 600, 80);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showMessage(mContext, "图片处理失败，请重新拍照");
            return;
        }
        // The stored path is the thumbnail, while the preview shows the original photo's Uri. When
        // choice is still 0, the thumbnail is written but not recorded in either slot.
        switch (choice) {
            case 1:
                imageUrl_1 = outPath.getPath();
                ImageLoader.getInstance().displayImage(uri.toString(), imageViewGoodPicture3);
                break;
            case 2:
                imageUrl_2 = outPath.getPath();
                ImageLoader.getInstance().displayImage(uri.toString(), imageViewGoodPicture4);
                break;
        }
    }

    /**
     * 获取司机位置信息
     */
    private void getCourierLoaction() {
        // Asks the push server for the receiver's last position, using the receiver's id as the
        // alias and a signed parameter map.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("alias", order.getReceiver().getId());

        RequestParams params = HttpUtil.getRequestParamsSign(map);

        textViewRefreshProgressBar.setVisibility(View.VISIBLE);

        HttpUtil.post("http://www.delivery-api.example:6161/PushServer/GTPushController/getDriverLocation", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                textViewRefreshProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String json = responseInfo.result;
                    JSONObject jo = new JSONObject(json);
                    int status = jo.getInt("state");
                    // On state 0, the latitude and longitude are sent to the geocoder, and the
                    // early return leaves the spinner for onGetReverseGeoCodeResult to hide. Any
                    // other state or bad JSON hides it here.
                    if (status == 0) {
                        JSONObject response_data_key = jo.getJSONObject("response_data_key");
                        double latitude = response_data_key.getDouble("latitude");
                        double longitude = response_data_key.getDouble("longitude");

                        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                        reverseGeoCodeOption.location(new LatLng(latitude, longitude));
                        geoCoder.reverseGeoCode(reverseGeoCodeOption);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                textViewRefreshProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Only reverse geocoding is requested, so forward geocode results need no handling.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Ends the spinner shown by getCourierLoaction and displays the address the geocoder
        // resolved.
        textViewRefreshProgressBar.setVisibility(View.GONE);

        String address = result.getAddress();
        TextViewAddress.setText(address);
    }


    /**
     * Records an offline cash payment for the order, sending the user's account id, token, order
     * id and the PAY_OFFLINE_CASH pay way. On state 0 it opens the order-complete screen and
     * finishes. Any other state, a parse error or a network failure shows a payment-failed toast.
     */
    private void payway_for_cash() {


        Map<String, String> map = new TreeMap<String, String>();
        map.put("accountId", UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken", UserManager.getUserInfo().getToken());
        map.put("orderId", order.getId());
        map.put("payWay", PayWay.PAY_OFFLINE_CASH.toString());
        RequestParams requestParams = HttpUtil.getRequestParamsSign(map);


        HttpUtil.post("http://www.delivery-api.example:6161/Arrive/payController/payWithOffline", requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // The raw server response is shown as a toast before it is parsed.
                ToastUtils.showMessage(AC_OrderDetail_daiqianshou.this, json);
                try {
                    JSONObject jo = new JSONObject(json);
                    int status = jo.getInt("state");
                    if (status == 0) {
                        UIHelper.showOrderOk(mContext,order.getId(),order.getReceiverContactTel(),
                                imageUrl_1,imageUrl_2,10);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showMessage(AC_OrderDetail_daiqianshou.this, "支付失败");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(AC_OrderDetail_daiqianshou.this, "支付失败");
            }


            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Maps a slot position from 0 to 3 onto the viewer's compacted list, which keeps only the
     * non-null URLs in slot order. Photos taken on this screen replace the server URLs for slots 2
     * and 3 as file Uris. With URLs a, null, c, d and position 2, the list becomes a, c, d and the
     * index is 1. An empty slot returns without opening the viewer.
     */
    private void showPic(int position) {
        list.clear();
        String[] urls = new String[4];
        OrderImages orderImages = order.getOrderImages();
        if (orderImages != null) {
            urls[0] = orderImages.getImage_one_url();
            urls[1] = orderImages.getImage_two_url();
            urls[2] = orderImages.getOrder_image_url1();
            urls[3] = orderImages.getOrder_image_url2();
        }
        if(imageUrl_1!=null) {
            urls[2] = Uri.fromFile(new File(imageUrl_1)).toString();
        }
        if(imageUrl_2!=null) {
            urls[3] = Uri.fromFile(new File(imageUrl_2)).toString();
        }
        int index = -1;
        for (int i = 0; i < urls.length; i++) {
            if (urls[i] != null) {
                if (i == position) {
                    // The index is taken before the add, so it equals this URL's position in the
                    // compacted list.
                    index = list.size();
                }
                list.add(urls[i]);
            }
        }
        if (index < 0) {
            return;
        }
        UIHelper.showBigPic(this,list,index);
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press enlarges the sign-for photos, whose taps start the camera. Returning false
        // reports the long press as not consumed.
        if (v.equals(imageViewGoodPicture3)) {
            showPic(2);
        } else if (v.equals(imageViewGoodPicture4)) {
            showPic(3);
        }
        return false;
    }
}
