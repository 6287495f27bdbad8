/*
 * Collects a city delivery order on one screen, gets its delivery fee from the server, and submits
 * it either as a new order or as an edit of an order passed in the intent. onCreate fills the form
 * from a passed Order or from start and end location beans plus weight and distance extras, then
 * calc() requests the fee. Addresses picked in other screens come back through onActivityResult,
 * which geocodes them; once both ends have coordinates, onGetGeoCodeResult recomputes the distance
 * and calls calc() again. The submit item runs check(), which reads the form into fields. For an
 * edited order it then calls pack() and rePushOrder(); for a new order it shows the payment-choice
 * dialog, which leads to releaseOrder(). The date and time pickers share the calendar field and
 * the year/mouth/date fields to build appointmentDate.
 */
package com.syterio.cityexpress.ui.ac;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syterio.cityexpress.R;
import com.syterio.cityexpress.app.BDLocationManager;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.bean.Address;
import com.syterio.cityexpress.bean.LocationBean;
import com.syterio.cityexpress.bean.Order;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.ui.BaseActivity;
import com.syterio.cityexpress.ui.UIHelper;
import com.syterio.cityexpress.utils.ActionBarUtil;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.NumberUtils;
import com.syterio.cityexpress.utils.ToastUtils;
import com.syterio.cityexpress.utils.ValidateUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线订单
 *
 */
@ContentView(R.layout.ac_orders)
public class AC_Orders extends BaseActivity implements DatePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,OnGetGeoCoderResultListener,TimePickerDialog.OnTimeSetListener
{

    @ViewInject(R.id.id_rb_immediately_take)
    private RadioButton rb_immediately_take;
    @ViewInject(R.id.id_rb_appointment_take)
    private RadioButton rb_appointment;
    @ViewInject(R.id.id_tv_appointment_date)
    private TextView tv_appointment_date;
    @ViewInject(R.id.id_tv_appointment_time)
    private TextView tv_appointment_time;
    @ViewInject(R.id.id_rg_take)
    private RadioGroup rg_take;
    @ViewInject(R.id.id_tv_distance)
    private TextView tv_distance;
    @ViewInject(R.id.id_tv_volume)
    private TextView tv_volume;
    @ViewInject(R.id.id_tv_homeDeliveryFee)
    private TextView tv_homeDaliveryFee;


    /**
     * Sender name and phone are prefilled from the logged-in account in initView(), from a passed
     * order, or from a contact picked under request code 3.
     */
    @ViewInject(R.id.id_tv_book_name)
    private EditText et_bookName;
    @ViewInject(R.id.id_tv_book_tel)
    private EditText et_book_tel;
    /**
     * The address boxes act as buttons: onClick opens the POI picker with request codes 1 and 2,
     * and onActivityResult writes the chosen address back into them.
     */
    @ViewInject(R.id.id_et_start)
    private EditText et_start;
    @ViewInject(R.id.id_et_end)
    private EditText et_end;


    /**
     * Receiver name and phone can also be filled from a contact picked under request code 4.
     */
    @ViewInject(R.id.id_et_receiver_name)
    private EditText et_receiverName;
    @ViewInject(R.id.id_et_receiver_tel)
    private EditText et_recevice_tel;

    /**
     * Goods name, count and value are read in getUserInpuntData; a count or value that is not a
     * number stops check() with a toast.
     */
    @ViewInject(R.id.id_et_goodsName)
    private EditText et_goodsName;
    @ViewInject(R.id.id_et_number)
    private EditText et_number;
    @ViewInject(R.id.id_et_price)
    private EditText et_price;
    @ViewInject(R.id.id_et_remark)
    private EditText et_remark;


    //////////////////////////////////////
    private AlertDialog alertDialog;

    /**
     * Opens a date picker seeded with today. It replaces calendar with the current time on each
     * click, so onDateSet keeps the current hour and minute. Cancelling checks the immediate
     * button, and onCheckedChanged then hides the appointment row.
     */
    private View.OnClickListener selectDateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar = Calendar.getInstance();
            DatePickerDialog date = new DatePickerDialog(AC_Orders.this, AC_Orders.this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            date.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    rb_immediately_take.setChecked(true);
                }
            });
           date.show();
        }
    };

    /**
     * Opens a 24-hour time picker and also replaces calendar with now. An earlier chosen day
     * survives only through the year/mouth/date fields, which onTimeSet applies again.
     */
    private View.OnClickListener selectTimeOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar=Calendar.getInstance();
            TimePickerDialog timePickerDialog=new TimePickerDialog(AC_Orders.this, AC_Orders.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);
            timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    rb_immediately_take.setChecked(true);
                }
            });
            timePickerDialog.show();
        }
    };

    /**
     * Shared by both pickers and their callbacks. It stays null until one of the two picker
     * listeners runs, so onDateSet and onTimeSet depend on being reached through those listeners.
     */
    Calendar calendar;
    /**
     * The chosen appointment day. year stays 0 until a date is picked or an edited order supplies
     * one, and onTimeSet uses that 0 to fall back to calendar's day. mouth is zero-based, as
     * Calendar uses.
     */
    private int year;// 年
    private int mouth;// 月
    private int date; // 日
    ////////////////////////////////////////

    //基础数据
    private AppointmentType appointmentType;
    /**
     * Epoch milliseconds of the appointment; check() rejects an appointment that is not later than
     * the current time.
     */
    private long appointmentDate; // 预约时间
    /**
     * Kilometres, rounded to two decimals for display and sent as the distance in the pricing
     * request.
     */
    private double distance;// 路程
    private float volume;//重量
    /**
     * Fee parsed from calc()'s reply. check() refuses to submit while it is 0 or less, so until a
     * pricing request succeeds the order cannot be sent.
     */
    private double homeDeliFee;// 上门取货费用
    /**
     * Value of the goods, parsed from et_price in getUserInpuntData.
     */
    private double price;// 物品价值

    //发件人信息
    private String bookName;
    /**
     * Sender address parts. province and city are checked and sent as they are; bookRegion and
     * bookDetail are joined with a space into the start detail text of the order.
     */
    private String bookTel;
    private String city;
    private String province;
    private String bookRegion;
    private String bookDetail;

    //收件人信息
    private String receiverName;
    /**
     * Receiver address parts, filled the same way as the sender's and checked against them in
     * check().
     */
    private String receviceTel;
    private String receiverCity;
    private String receiverProvince;
    private String recevierRegion;
    private String recevierDetail;


    //物品信息
    private String goodsName;
    /**
     * Goods count; check() requires it to be above 0.
     */
    private int number;


    //baidu 百度地图
    private LatLng startLocation;
    /**
     * Set only by geocoding a destination. Until then the distance from the intent or the order
     * stays in use.
     */
    private LatLng endLocation;
    /**
     * Created in onCreate and released in onDestroy; its results arrive in onGetGeoCodeResult.
     */
    private GeoCoder geoCoder;
    /**
     * Tells onGetGeoCodeResult which end the pending geocode belongs to. It is set just before
     * each geocode call, so only one geocode should be pending at a time for the point to land on
     * the right end.
     */
    private boolean isStartLocation;

    /**
     * Order passed in for editing. When it is non-null, submitting calls pack() and rePushOrder()
     * instead of showing the payment dialog.
     */
    private Order orderM;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtil.init(this, R.mipmap.arrow_back, "提交订单", false);

        // This must run before any view field is touched; everything below reads or writes the
        // injected views.
        ViewUtils.inject(this);
        // Geocoding replies come back to this activity through the listener set on the next line.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        // A passed order switches the screen to edit mode, and the location beans and extras below
        // are ignored.
        orderM= (Order) getIntent().getSerializableExtra("order");
        if (orderM!=null){
            initView(orderM);
        }else {

            // initDialog runs only for a new order, so alertDialog stays null in edit mode;
            // ItemOnClick shows it only when orderM is null.
            initDialog();
            initView();

            LocationBean startLocationBean= (LocationBean) getIntent().getSerializableExtra("startLocationBean");
            LocationBean endLocationBean= (LocationBean) getIntent().getSerializableExtra("endLocationBean");
            // A missing start bean throws at once and leaves both addresses empty; a missing end
            // bean leaves only the end empty. The exception is swallowed, so check() later asks
            // the user for the missing address.
            try {
                et_start.setText(startLocationBean.getFullAdresss());
                province = startLocationBean.getProvince();
                city = startLocationBean.getCity();
                bookRegion=startLocationBean.getRegion();
                bookDetail=startLocationBean.getAddress();
                et_end.setText(endLocationBean.getFullAdresss());
                receiverProvince =endLocationBean.getProvince();
                receiverCity=endLocationBean.getCity();
                recevierRegion=endLocationBean.getRegion();
                recevierDetail=endLocationBean.getAddress();

            }catch (Exception ex){

            }

            volume = getIntent().getFloatExtra("volume", 0f);
            distance = getIntent().getDoubleExtra("distance", 0d);
            // -100 and -200 mark a missing start coordinate. check() treats latitude -100 as no
            // position when the location service has none either.
            double lat = getIntent().getDoubleExtra("startLat", -100d);
            double lng = getIntent().getDoubleExtra("startLng", -200d);
            startLocation=new LatLng(lat,lng);
            // Rounds half up to two decimals, e.g. 3.14159 becomes 3.14.
            BigDecimal big=new BigDecimal(distance);
            distance=big.setScale(2,big.ROUND_HALF_UP).doubleValue();
            tv_volume.setText("重量:"+volume+"公斤");
            tv_distance.setText("距离:"+(float)distance+"公里");
        }
        // Runs in both modes, so an edited order's fee is fetched again; once the reply arrives it
        // replaces the fee shown from the order.
        calc();

    }

    /**
     * Wires the listeners used in both modes and prefills the sender from the logged-in account.
     * The edit path calls this first and then overwrites these values from the order.
     */
    private void initView() {
        // Clicking the appointment button opens the date picker, and onDateSet then moves on to
        // the time picker.
        rb_appointment.setOnClickListener(selectDateOnClickListener);
        rb_appointment.setOnCheckedChangeListener(this);
        rb_immediately_take.setOnCheckedChangeListener(this);
        tv_appointment_date.setOnClickListener(selectDateOnClickListener);
        tv_appointment_time.setOnClickListener(selectTimeOnClickListener);


        et_start.setOnClickListener(this);
        et_end.setOnClickListener(this);

        // Both the user info and its account must be present, otherwise the sender fields stay
        // empty.
        if (UserManager.getUserInfo() != null && UserManager.getUserInfo().getAccount() != null) {
            et_bookName.setText(UserManager.getUserInfo().getAccount().getTrueName());
            et_book_tel.setText(UserManager.getUserInfo().getAccount().getAccount());
        }
    }

    /**
     * Fills the form from an existing order. The fields set here are the same ones check(), pack()
     * and calc() read later, so an edit submitted unchanged still sends the order's values.
     */
    private void initView(Order order) {
        if (order==null){
            finish();
        }else {
            initView();
            startLocation=new LatLng(order.getLatitude(),order.getLongitude());
            if (order.getAppointmentType()==AppointmentType.IMMEDIATELY){
                // performClick checks the immediate button, which fires onCheckedChanged and hides
                // the appointment row.
                rb_immediately_take.performClick();
            }else {
                ((View)tv_appointment_date.getParent()).setVisibility(View.VISIBLE);
                // Shows the month-day and hour-minute of the stored appointment. The day fields
                // below are filled too, so changing only the time keeps this day.
                tv_appointment_date.setText(new SimpleDateFormat("MM-dd").format(order.getAppointmentDate()));
                tv_appointment_time.setText(new SimpleDateFormat("HH:mm").format(order.getAppointmentDate()));
                rb_appointment.setChecked(true);
                appointmentDate=order.getAppointmentDate();
                Calendar c=Calendar.getInstance();
                c.setTimeInMillis(appointmentDate);
                year=c.get(Calendar.YEAR);
                mouth=c.get(Calendar.MONTH);
                date=c.get(Calendar.DAY_OF_MONTH);
            }

            // This fee is shown right away but is replaced when calc() from onCreate returns.
            tv_homeDaliveryFee.setText("￥"+order.getHomeDeliveryFee());

            //发件人信息
            order.getBookerName();
            order.getBookerContactTel();
            et_bookName.setText(order.getBookerName());
            et_book_tel.setText(order.getBookerContactTel());
            et_receiverName.setText(order.getReceiverName());
            et_recevice_tel.setText(order.getReceiverContactTel());

            // The box shows city and detail only; province is kept in its field for check().
            et_start.setText( order.getStartPointCity()+" "+ order.getStartPointDetail());
            et_end.setText( order.getDestinationCity()+" "+  order.getDestinationDetail());
            province = order.getStartPointProvince();
            receiverProvince =order.getDestinationProvince();
            city = order.getStartPointCity();
            receiverCity = order.getDestinationCity();
            // Regions are cleared because the order supplies only combined detail text. pack()
            // puts the region and a space in front of the detail, so with an empty region the
            // start detail becomes a space followed by this text.
            bookRegion = "";
            recevierRegion = "";
            bookDetail = order.getStartPointDetail();
            recevierDetail = order.getDestinationDetail();

            // Same half-up rounding to two decimals as in onCreate.
            BigDecimal big=new BigDecimal(order.getDistance());
            distance = big.setScale(2,big.ROUND_HALF_UP).doubleValue();
            tv_distance.setText("距离:"+(float)distance+"公里");

            big=new BigDecimal(order.getVolume());
            volume=big.setScale(2,big.ROUND_HALF_UP).floatValue();
            tv_volume.setText("重量:"+order.getVolume()+"公斤");

            et_goodsName.setText(order.getGoodsName());
            // Shows the rounded weight, replacing the raw value set a few lines above.
            tv_volume.setText("重量:"+volume+"公斤");
            et_price.setText(order.getPrice()+"");
            et_number.setText(order.getNumber()+"");
            // An empty or null remark shows a placeholder text, which is then sent as the remark
            // if left as is.
            if (order.getRemark()!=null&&!order.getRemark().isEmpty()){
                et_remark.setText(order.getRemark());
            }else {
                et_remark.setText("无");
            }
        }
    }

    /**
     * Builds the payment-choice dialog used for new orders. One option publishes with
     * PayType.IT_PAY, the other with PayType.ME_PAY; with ME_PAY, releaseOrder opens the payment
     * screen after a successful publish.
     */
    private void initDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        View layout=getLayoutInflater().inflate(R.layout.select_dialog_item_holo,null);
        TextView tv_daofu=(TextView)layout.findViewById(R.id.id_tv_daofu);
        TextView tv_jifu=(TextView)layout.findViewById(R.id.id_tv_jifu);
        tv_daofu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showMessage(AC_Orders.this, "到付");
                alertDialog.dismiss();
                releaseOrder(PayType.IT_PAY);
            }
        });
        tv_jifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                releaseOrder(PayType.ME_PAY);
            }
        });
        alertDialog.setView(layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Adds the submit item with this activity passed as its handler and shows its title in
        // white.
        ActionBarUtil.initMenuItem(menu, R.id.item1,this, "提交",false).setTextColor(Color.WHITE);
        return true;
    }

    @Override
    public void homeOnClick(View v) {
        finish();
    }

    /**
     * Submit handler. A user who is not logged in is sent to login, with jumpMain false. Otherwise
     * check() must pass; then an edited order is repackaged and sent again, while a new order goes
     * through the payment-choice dialog. Any exception on this path is only printed.
     */
    @Override
    public void ItemOnClick(View v) {
        if (!UserManager.isLogin()) {
            Intent intent = new Intent(this, AC_Login.class);
            intent.putExtra("jumpMain", false);
            startActivity(intent);
        } else {
            try {
                if(check())
                    if (orderM!=null){
                        pack();
                        rePushOrder();
                    }else {
                        alertDialog.show();
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the edited order as JSON along with the account id and token, signed by HttpUtil. A
     * reply with state 0 shows success and closes the screen; any other state, a reply that is not
     * JSON or a network failure shows the failure toast.
     */
    public void rePushOrder(){
        Map<String,String> map=new TreeMap<>();
        map.put("orderJson",new Gson().toJson(orderM));
        map.put("accountId",UserManager.getUserInfo().getAccount().getId());
        map.put("accessToken",UserManager.getUserInfo().getToken());

        // The map is passed to getRequestParamsSign, which builds the signed request body.
        RequestParams params = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://server.example:6161/Arrive/orderController/rePublishOrder", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (state == 0) {
                        ToastUtils.showMessage(mContext, "发布成功");
                        if (orderM!=null){
                            finish();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtils.showMessage(mContext, "发布失败");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(mContext, "发布失败");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks the server for the delivery fee using distance and weight. The province, city and
     * district sent come from BDLocationManager, the device's located area, not from the typed
     * sender address. A user who is not logged in gets the login screen and no request is sent.
     */
    private void calc() {
        if (!UserManager.isLogin()) {
            UIHelper.showLogin(this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("distance", distance + "");
            map.put("weight", volume + "");
            map.put("accessToken", UserManager.getUserInfo().getToken());
            map.put("accountId", UserManager.getUserInfo().getAccount().getId());
            map.put("provice", BDLocationManager.province);
            map.put("city", BDLocationManager.city);
            map.put("district", BDLocationManager.region);

            RequestParams params = HttpUtil.getRequestParamsSign(map);
            HttpUtil.post("http://server.example:6161/Arrive/orderController/GetPrice", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    String json = responseInfo.result;
                    try {
                        JSONObject temp;
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        // Only state 0 updates the fee. For any other state the fee and labels
                        // stay as they were.
                        if (state == 0) {
                            temp = jsonObject.getJSONObject("response_data_key");
                            String totalPrice=temp.getString("totalPrice");
                            temp.getString("totalTime");
                            // The distance is rounded again here, so a distance just computed from
                            // geocoding is also shown with two decimals.
                            BigDecimal big=new BigDecimal(distance);
                            distance=big.setScale(2,big.ROUND_HALF_UP).doubleValue();
                            tv_volume.setText("重量:"+volume+"公斤");
                            tv_distance.setText("距离:"+(float)distance+"公里");
                            // A totalPrice that is not a number throws, the exception is caught,
                            // and the previous fee stays.
                            homeDeliFee=Double.parseDouble(totalPrice);
                            big=new BigDecimal(homeDeliFee);
                            // Half-up to two decimals, e.g. 8.126 becomes 8.13.
                            homeDeliFee=big.setScale(2,big.ROUND_HALF_UP).doubleValue();
                            tv_homeDaliveryFee.setText("￥"+ homeDeliFee);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failure is only logged. If the fee is still 0, check() keeps blocking
                    // submission.
                    Log.e("calc",msg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Handles results by request code: 0 is payment, 1 and 2 are the start and end POI picks, 3
     * and 4 are contacts for sender and receiver, and 11 and 12 are saved addresses for start and
     * end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // isSuccess 0 opens the order's detail screen and closes this one. Any other
                // value, including the -1 default when the extra is absent, shows a not-paid toast
                // and stays. A non-OK result shows the same toast and closes the screen.
                int success = data.getIntExtra("isSuccess", -1);
                Order order = (Order) data.getSerializableExtra("order");
                if (success == 0) {
                    UIHelper.showOrderDetail(mContext, order);
                    finish();
                }else{
                    ToastUtils.showMessage(this,"亲，你还没有支付哦");
                }
            }else {
                ToastUtils.showMessage(this,"亲，你还没有支付哦");
                finish();
            }
        }else if (requestCode==1){
            //开始

            if (resultCode == RESULT_OK) {
                // The POI screen returns separate parts. The box shows them joined by spaces,
                // while the geocoder gets the city plus region and detail joined with no space.
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                bookDetail = data.getStringExtra("detail_address");
                bookRegion = data.getStringExtra("region");
                et_start.setText(province+" "+city+" "+bookRegion+" "+bookDetail);

                // Marks the coming geocode result as the start point.
                isStartLocation=true;
                GeoCodeOption geoCodeOption=new GeoCodeOption();
                geoCodeOption.city(city);
                geoCodeOption.address(bookRegion+bookDetail);
                geoCoder.geocode(geoCodeOption);
            }
        }else if (requestCode==2){
            //结束
            if (resultCode == RESULT_OK) {
                receiverProvince = data.getStringExtra("province");
                receiverCity = data.getStringExtra("city");
                recevierDetail = data.getStringExtra("detail_address");
                recevierRegion = data.getStringExtra("region");
                et_end.setText(receiverProvince + " " +receiverCity+" "+recevierRegion+" "+recevierDetail);

                // Marks the coming geocode result as the destination.
                isStartLocation=false;
                GeoCodeOption geoCodeOption=new GeoCodeOption();
                geoCodeOption.city(receiverCity);
                geoCodeOption.address(recevierRegion+recevierDetail);
                geoCoder.geocode(geoCodeOption);
            }
        }else if (requestCode==3){
            //寄件人联系人
            if (resultCode== RESULT_OK){
               // nameTel[1] is a list in which every number ends with ';'. "a;b;" splits into two
               // entries and opens a chooser; "a;" splits into one, and its semicolon is stripped.
               // The name is set only when at least one number came back.
               String[] nameTel= dealResultData(data);
                if (nameTel[1]!=null&&!nameTel[1].isEmpty()){
                    final String[] temp=nameTel[1].split(";");
                    et_bookName.setText(nameTel[0]);
                    if(temp.length==1){
                        et_book_tel.setText(nameTel[1].replace(";",""));
                    }else {
                        new AlertDialog.Builder(this).setItems(temp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                et_book_tel.setText(temp[which]);
                            }
                        }).show();
                    }
                }else {
                    ToastUtils.showMessage(this,"无效的号码");
                }
            }
        }else if (requestCode==4){
            if (resultCode== RESULT_OK){
                // Same handling as request 3, applied to the receiver's fields.
                String[] nameTel= dealResultData(data);
                if (nameTel[1]!=null&&!nameTel[1].isEmpty()){
                    final String[] temp=nameTel[1].split(";");
                    et_receiverName.setText(nameTel[0]);
                    if(temp.length==1){
                        et_recevice_tel.setText(nameTel[1].replace(";",""));
                    }else {
                        new AlertDialog.Builder(this).setItems(temp, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                et_recevice_tel.setText(temp[which]);
                            }
                        }).show();
                    }
                }else {
                    ToastUtils.showMessage(this,"无效的号码");
                }
            }
        }else if (requestCode==11){
            if(resultCode==RESULT_OK){
                // A saved address from the list has the same effect as request 1, but the parts
                // come from an Address bean.
                Address address = (Address) data.getSerializableExtra("bean");
                province = address.getProvince();
                city = address.getCity();
                bookDetail = address.getDetail();
                bookRegion = address.getRegion();
                et_start.setText(province+" "+city+" "+bookRegion+" "+bookDetail);

                isStartLocation=true;
                GeoCodeOption geoCodeOption=new GeoCodeOption();
                geoCodeOption.city(city);
                geoCodeOption.address(bookRegion+bookDetail);
                geoCoder.geocode(geoCodeOption);
            }
        }else if(requestCode==12){
            if(resultCode==RESULT_OK){
                // Saved address for the destination, with the same effect as request 2.
                Address address = (Address) data.getSerializableExtra("bean");
                receiverProvince = address.getProvince();
                receiverCity = address.getCity();
                recevierDetail = address.getDetail();
                recevierRegion = address.getRegion();
                et_end.setText(receiverProvince + " " + receiverCity+" "+ recevierRegion+" "+recevierDetail);

                isStartLocation=false;
                GeoCodeOption geoCodeOption=new GeoCodeOption();
                geoCodeOption.city(receiverCity);
                geoCodeOption.address(recevierRegion+recevierDetail);
                geoCoder.geocode(geoCodeOption);
            }
        }

    }

    /**
     * Validates in a fixed order, shows the first problem as a toast and returns false.
     * getUserInpuntData must run first because it fills the name, phone and goods fields the later
     * tests read. When every test passes, the device location is also uploaded.
     */
    private boolean check() {
        boolean result=false;
        if (!getUserInpuntData()) {
            // 号码不对，提示已给出
        } else if (!BDLocationManager.isLocationSuccess()&&startLocation.latitude==-100d) {
            ToastUtils.showMessage(this, "请先定位");
        } else if (appointmentType == AppointmentType.APPOINTMENT && (appointmentDate - System.currentTimeMillis()) <= 0) {
            ToastUtils.showMessage(this, "请填写完整预约时间");
        }  else if (province == null || city == null || province.trim().isEmpty() || city.trim().isEmpty() || et_start.getText().toString().contains("null") ) {
            ToastUtils.showMessage(this, "请填写完整寄件人地址");
            et_start.requestFocus();
        } else if (receiverProvince == null || receiverCity == null|| receiverProvince.trim().isEmpty() || receiverCity.trim().isEmpty() || et_end.getText().toString().contains("null")) {
            ToastUtils.showMessage(this, "请填写完整收件人地址");
            et_end.requestFocus();
        } else if (bookName.isEmpty()) {
            ToastUtils.showMessage(this, "请输入寄件人信息");
            et_bookName.requestFocus();
        } else if (receiverName.isEmpty()) {
            ToastUtils.showMessage(this, "请输入收件人信息");
            et_receiverName.requestFocus();
        } else if (bookTel.isEmpty()) {
            ToastUtils.showMessage(this, "请输入寄件人信息");
            et_book_tel.requestFocus();
        } else if (receviceTel.isEmpty()) {
            ToastUtils.showMessage(this, "请输入收件人信息");
            et_recevice_tel.requestFocus();
        } else if (!receiverProvince.equals(province)) {
            ToastUtils.showMessage(this, "请填写确保寄件与收件在同一城市");
        } else if (goodsName.isEmpty()) {
            ToastUtils.showMessage(this, "请输入物品名称");
            et_goodsName.requestFocus();
        } else if (number <= 0) {
            ToastUtils.showMessage(this, "请输入物品数量");
            et_number.requestFocus();
        } else if (price <= 0) {
            ToastUtils.showMessage(this, "请输入物品价值");
        } else if(volume <=0){
            ToastUtils.showMessage(this, "物品重量必须大于0");
        }  else if (homeDeliFee <= 0) {
            ToastUtils.showMessage(this, "送货费用不能为0");
        } else {
            uploadLocation();
            result=true;
        }

        return result;
    }

    /**
     * Reads the form into fields and checks both phones; each failure shows a toast and returns
     * false. The sender's phone is checked with NumberUtils and the receiver's with ValidateUtils.
     * Goods name, count and value are read only after both phones pass, so after a phone failure
     * they keep the values from an earlier attempt.
     */
    private boolean getUserInpuntData() {
        // Any checked id other than the immediate button, including -1 when nothing is checked,
        // counts as an appointment.
        switch (rg_take.getCheckedRadioButtonId()) {
            case R.id.id_rb_immediately_take:
                appointmentType = AppointmentType.IMMEDIATELY;
                break;
            default:
                appointmentType = AppointmentType.APPOINTMENT;
                break;
        }
        bookName = et_bookName.getText().toString();
        receiverName = et_receiverName.getText().toString();
        receviceTel = et_recevice_tel.getText().toString();
        bookTel = et_book_tel.getText().toString();

        if (!NumberUtils.isMobileNO(bookTel)){
            ToastUtils.showMessage(this,"请输入寄件人正确的手机号码");
        }else if (!ValidateUtils.isMobile(receviceTel)){
            ToastUtils.showMessage(this,"请输入收件人正确的手机号码");
        }else if (receviceTel.equals(bookTel)){
            ToastUtils.showMessage(this,"收件人的号码不能与寄件人号码相同");
        }else {
            goodsName = et_goodsName.getText().toString();
            try {
                // An empty or non-numeric count throws before price is read. A valid count
                // followed by a bad price leaves number already updated.
                number = Integer.parseInt(et_number.getText().toString());
                price = Double.parseDouble(et_price.getText().toString());
            }catch (Exception ex){
                ToastUtils.showMessage(this,"物品数量或物品价值请输入数字");
                ex.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new Order through Order.releaseOreder from the fields filled by check(), adds pay
     * type, status, start coordinates, regions and remark, then publishes it. A user who is not
     * logged in gets the login screen instead.
     */
    private void releaseOrder(PayType payType) {
        if (!UserManager.isLogin()) {
            UIHelper.showLogin(this);
        } else {
            // Start and destination detail are each passed as region, a space, then detail.
            final Order order = Order.releaseOreder(UserManager.getUserInfo().getAccount(),appointmentType,bookName,bookTel,
                    province,city,bookRegion+" "+bookDetail,recevierRegion+" "+recevierDetail,receiverName,receviceTel,goodsName,number,volume,distance,homeDeliFee,price);
            // appointmentDate is attached only for appointments.
            if (appointmentType==AppointmentType.APPOINTMENT){
                order.setAppointmentDate(appointmentDate);
            }
            order.setPayType(payType);
            order.setStatus(OrderStatus.WAIT_FOR_PAY);
            // The start coordinates come from startLocation, which holds the intent values or the
            // latest geocoded start point.
            order.setLatitude(startLocation.latitude);
            order.setLongitude(startLocation.longitude);
            order.setStartRegion(bookRegion);
            order.setDestinationRegion(recevierRegion);
            order.setRemark(et_remark.getText().toString());

            Map<String,String> map=new TreeMap<>();
            map.put("orderJson",new Gson().toJson(order, Order.class));
            map.put("accessToken",UserManager.getUserInfo().getToken());

            RequestParams requestParams = HttpUtil.getRequestParamsSign(map);
            HttpUtil.post("http://server.example:6161/Arrive/orderController/publishOrderWithoutAudio", requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String json = responseInfo.result;
                    Log.e("==",json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");
                        // Constant.checkStatus decides whether the state counts as success.
                        if (Constant.checkStatus(AC_Orders.this, state)) {

                            ToastUtils.showMessage(AC_Orders.this, "发布成功");
                            // For ME_PAY the payment screen is opened with the server's copy of
                            // the order, under request code 0, and its answer is handled in
                            // onActivityResult.
                            if (order.getPayType() == PayType.ME_PAY) {
                                String response_data_key = jsonObject.getString("order");
                                // This order, parsed from the reply's "order" value, hides the one
                                // built above inside this block.
                                Order order = new Gson().fromJson(response_data_key, Order.class);
                                Intent intent = new Intent(AC_Orders.this, AC_Payment_Mode.class);
                                intent.putExtra("order", order);
                                startActivityForResult(intent, 0);
                            } else {
                                // For IT_PAY the user goes to the order list and this screen
                                // closes.
                                UIHelper.showMyOrder(AC_Orders.this,0);
                                finish();
                            }
                        } else {
                            ToastUtils.showMessage(AC_Orders.this, "发布失败"+state);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.showMessage(AC_Orders.this, "网络异常"+msg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Stores the chosen day and keeps the hour and minute calendar held, which was now when the
     * picker opened. It then clicks the time field, so picking a date moves straight on to the
     * time picker.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year=year;
        this.mouth=month;
        this.date=dayOfMonth;
        calendar.set(year,month,dayOfMonth,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        long dateT=calendar.getTimeInMillis();
        // The date is shown with the year here, while the edit path shows month-day only.
        String dts=new SimpleDateFormat("yyyy.MM.dd").format(dateT);
        tv_appointment_date.setText(dts);
        appointmentDate=dateT;
        tv_appointment_time.performClick();
    }

    /**
     * year 0 means no day was chosen in this screen or taken from the order, so today's date from
     * calendar is used. E.g. opening only the time picker and choosing 16:30 gives today at 16:30.
     * Seconds and milliseconds stay as they were when the picker opened.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (year==0){
            year=calendar.get(Calendar.YEAR);
            mouth=calendar.get(Calendar.MONTH);
            date=calendar.get(Calendar.DAY_OF_MONTH);
        }
        calendar.set(year,mouth,date,hourOfDay,minute);
        long dateT=calendar.getTimeInMillis();
        String dts=new SimpleDateFormat("HH:mm").format(dateT);
        tv_appointment_time.setText(dts);
        appointmentDate=dateT;
    }

    /**
     * Reacts only to the button that becomes checked: immediate hides the row holding the
     * appointment date, and appointment shows it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.id_rb_immediately_take:
                    ((View)tv_appointment_date.getParent()).setVisibility(View.GONE);
                    break;
                case R.id.id_rb_appointment_take:
                    ((View)tv_appointment_date.getParent()).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Opens the POI picker for the address box clicked. Only the start picker gets
     * isContentAssist=true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_et_start:
                //寄件人
                Intent intent = new Intent(this, AC_POI.class);
                intent.putExtra("isContentAssist", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.id_et_end:
                //收件人
                intent = new Intent(this, AC_POI.class);
                startActivityForResult(intent, 2);
                break;
        }
    }

    /**
     * A null result or location is ignored and the previous point stays. The new point is stored
     * for the end marked by isStartLocation. startLocation is set in onCreate in both modes, so in
     * practice endLocation decides whether the distance is recomputed.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result==null||result.getLocation()==null){
            return;
        }
        LatLng latLng=result.getLocation();
        if (isStartLocation){
            startLocation=latLng;
        }else {
            endLocation=latLng;
        }
        if (startLocation!=null&endLocation!=null){
            // DistanceUtil returns metres as a straight line; dividing by 1000 gives kilometres,
            // e.g. 2500 becomes 2.5, before calc() prices it again.
            distance= DistanceUtil.getDistance(startLocation,endLocation);
            distance=distance/1000;
            calc();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder before the activity is torn down.
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Posts the device's current position from BDLocationManager, keyed by the account id as
     * alias. The reply is only parsed and logged, and a network failure shows a toast.
     */
    private void uploadLocation() {
        Map<String,String> map=new TreeMap<>();
        map.put("alias",UserManager.getUserInfo().getAccount().getId());
        map.put("latitude",BDLocationManager.getLatitude()+"");
        map.put("longitude",BDLocationManager.getLongitude()+"");
        RequestParams params = HttpUtil.getRequestParamsSign(map);
        HttpUtil.post("http://server.example:6161/PushServer/GTPushController/updateLocation", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("==",json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (Constant.checkStatus(AC_Orders.this.mContext, state)) {

                    }
                    jsonObject.getString("response_data_key");

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMessage(AC_Orders.this, "calc" + msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 调用系统通讯录
     */
    public void callSystemContatc(View v) {
        // The request code comes from the view's tag text, so the tag must be numeric; 3 and 4
        // reach the contact branches of onActivityResult. A tag that is not a number throws
        // NumberFormatException.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, Integer.parseInt((String) v.getTag()));
    }

    public void callCommonAddress(View v) {
        // The call extra is set to true. Tags 11 and 12 are handled as saved start and end
        // addresses.
        Intent intent = new Intent(this, AC_Address.class);
        intent.putExtra("call", true);
        startActivityForResult(intent, Integer.parseInt((String) v.getTag()));
    }

    /**
     * Returns {name, numbers}, where numbers is every phone of the picked contact, each followed
     * by ';'. Both stay empty strings when the cursor is empty, the contact has no phone, or a
     * lookup throws, because the array is written only after the phone loop ends.
     */
    private String[] dealResultData(Intent data) {
        String[] nameTel = {"",""};
        Uri contactData = data.getData();
        @SuppressWarnings("deprecation")
        Cursor c = managedQuery(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            try {
                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String phoneNumber = "";
                // HAS_PHONE_NUMBER is "1" when the contact has at least one phone.
                if (hasPhone.equalsIgnoreCase("1")) {
                    hasPhone = "true";
                } else {
                    hasPhone = "false";
                }
                if (Boolean.parseBoolean(hasPhone)) {
                    // Fetches every phone row of the contact by its id.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = " + contactId, null, null);

                    StringBuffer sb=new StringBuffer();
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        sb.append(phoneNumber+";");
                    }
                    nameTel[1]=sb.toString();
                    nameTel[0]=name;
                    phones.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nameTel;
    }

    /**
     * Copies the current form fields onto orderM so rePushOrder can serialize them, and resets
     * bookDate to now. appointmentDate is written only for appointments, so switching an edited
     * order to immediate keeps its earlier appointmentDate in the object.
     */
    private void pack() {
        orderM.setBookDate(System.currentTimeMillis());
        orderM.setDistance(distance);
        orderM.setHomeDeliveryFee(homeDeliFee);
        orderM.setAppointmentType(appointmentType);
        orderM.setBookerName(bookName);
        orderM.setBookerContactTel(bookTel);
        orderM.setStartPointCity(city);
        orderM.setStartPointProvince(province);
        // Start detail is the region, a space, then the detail; with the empty region set by the
        // edit path it begins with a space.
        orderM.setStartPointDetail(bookRegion+" "+bookDetail);
        orderM.setStartRegion(bookRegion);
        orderM.setReceiverName(receiverName);
        orderM.setReceiverContactTel(receviceTel);
        orderM.setDestinationCity(receiverCity);
        orderM.setDestinationProvince(province);
        orderM.setDestinationDetail(recevierRegion+" "+recevierDetail);
        orderM.setDestinationRegion(recevierRegion);
        orderM.setGoodsName(goodsName);
        orderM.setNumber(number);
        orderM.setVolume(volume);;
        orderM.setPrice(price);
        if (appointmentType==AppointmentType.APPOINTMENT){
            orderM.setAppointmentDate(appointmentDate);
        }
        // The edited order is sent again in the waiting-for-payment status.
        orderM.setStatus(OrderStatus.WAIT_FOR_PAY);
        orderM.setLatitude(startLocation.latitude);
        orderM.setLongitude(startLocation.longitude);
    }
}
