/*
 * Serializable model of one delivery order as exchanged with the server: booker and receiver
 * details, start and destination addresses, goods size, timestamps, status and payment enums, and
 * fee components. Orders come from releaseOreder when a user places one, or from getOrderById,
 * which fetches one over HTTP, turns the JSON payload into an Order with Gson and posts it to a
 * Handler. Fee totals are summed in BigDecimal from the four fee fields. isDataFull checks the
 * required fields and stamps the booking time, and equality depends on id alone.
 */
package com.syterio.cityexpress.bean;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.enums.AppointmentType;
import com.syterio.cityexpress.enums.OrderStatus;
import com.syterio.cityexpress.enums.PayStatus;
import com.syterio.cityexpress.enums.PayType;
import com.syterio.cityexpress.enums.PayWay;
import com.syterio.cityexpress.utils.Constant;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.ToastUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
    /**
     * Key assigned by the server. equals and hashCode use only this field, so any two orders
     * without an id compare equal.
     */
    private String id;
    private AppointmentType appointmentType;
    private long appointmentDate;
    /**
     * Both parties have an Account object beside plain name and phone strings. isDataFull requires
     * a booker object plus a non-blank booker name and phone, while the receiver fields are
     * optional.
     */
    private Account booker;
    private String bookerName;
    private String bookerContactTel;

    private Account receiver;
    private String receiverName;
    private String receiverContactTel;
    private String startPointProvince;
    private String startPointCity;
    private String startPointDetail;
    private String destinationProvince;
    private String destinationCity;
    private String destinationDetail;

    private double distance;//距离

    /**
     * Held as a string, unlike the long timestamps below.
     */
    private String dateOfArrival;//到达时间


    /**
     * Set from System.currentTimeMillis in releaseOreder and again each time isDataFull passes, so
     * it holds the epoch milliseconds of the latest successful check.
     */
    private long bookDate;
    private long receiveDate;
    private long finishDate;
    private long overdueDate;

    private String remark;
    private String goodsName;
    private int number;//件数
    private double weight;//重量
    private double volume;//体积

    /**
     * releaseOreder sets this to ALL, and isDataFull rejects a null value.
     */
    private com.syterio.cityexpress.enums.OrderType orderType;
    private OrderStatus status;
    private PayStatus payStatus;
    private PayType payType;
    private PayWay payWay;

    private String fileURL;

    /**
     * Base freight. getTotalWithInsuranceFee adds the home-delivery, pickup and insurance fees to
     * it.
     */
    private double price;

    //是否需要上门取货
    private boolean needPickUp;
    //上门取货费用
    private double pickupFee;

    //保费
    private double insuranceFee = 5;

    //是否需要送货上门
    private boolean needHomeDelivery;
    //送货上门费用
    private double homeDeliveryFee;

    /**
     * These region strings are set apart from the province, city and detail fields, and no method
     * in this class reads them.
     */
    private String destinationRegion;
    private String startRegion;

    /**
     * Start at 0 and false for a new order; Gson overwrites them with any matching values in the
     * server JSON.
     */
    private int notifyNum = 0;
    private boolean evaluated = false;
    private boolean deal = false;

    private String carType;
    private String carSize;
    private OrderImages orderImages;
    private TradeRecord tradeRecord;
    /**
     * Its accessors are isInvoice() and setInvoice(), so bean-style mapping sees a property
     * "invoice", while Gson, which reads fields, uses the name "isInvoice".
     */
    private boolean isInvoice = false;

    private double latitude;
    private double longitude;
    private long reBookDate;


    public boolean isInvoice() {
        return isInvoice;
    }

    public void setInvoice(boolean invoice) {
        isInvoice = invoice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Account getBooker() {
        return booker;
    }

    public void setBooker(Account booker) {
        this.booker = booker;
    }

    public String getBookerName() {
        return bookerName;
    }

    public void setBookerName(String senderName) {
        this.bookerName = senderName;
    }

    public String getBookerContactTel() {
        return bookerContactTel;
    }

    public void setBookerContactTel(String senderContactTel) {
        this.bookerContactTel = senderContactTel;
    }

    public Account getReceiver() {
        return receiver;
    }

    public void setReceiver(Account receiver) {
        this.receiver = receiver;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverContactTel() {
        return receiverContactTel;
    }

    public void setReceiverContactTel(String receiverContactTel) {
        this.receiverContactTel = receiverContactTel;
    }

    public void setDestinationRegion(String destinationRegion) {
        this.destinationRegion = destinationRegion;
    }

    public void setStartRegion(String startRegion) {
        this.startRegion = startRegion;
    }

    public String getDestinationRegion() {
        return destinationRegion;
    }

    public String getStartRegion() {
        return startRegion;
    }

    public long getBookDate() {
        return bookDate;
    }

    public void setBookDate(long bookDate) {
        this.bookDate = bookDate;
    }

    public long getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(long receiveDate) {
        this.receiveDate = receiveDate;
    }

    public long getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }

    public long getOverdueDate() {
        return overdueDate;
    }

    public void setOverdueDate(long overdueDate) {
        this.overdueDate = overdueDate;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public com.syterio.cityexpress.enums.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(com.syterio.cityexpress.enums.OrderType orderType) {
        this.orderType = orderType;
    }

    public AppointmentType getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(AppointmentType appointmentType) {
        this.appointmentType = appointmentType;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public TradeRecord getTradeRecord() {
        return tradeRecord;
    }

    public void setTradeRecord(TradeRecord tradeRecord) {
        this.tradeRecord = tradeRecord;
    }

    public PayWay getPayWay() {
        return payWay;
    }

    public void setPayWay(PayWay payWay) {
        this.payWay = payWay;
    }

    public int getNotifyNum() {
        return notifyNum;
    }

    public void setNotifyNum(int notifyNum) {
        this.notifyNum = notifyNum;
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDateOfArrival() {
        return dateOfArrival;
    }

    public void setDateOfArrival(String dateOfArrival) {
        this.dateOfArrival = dateOfArrival;
    }

    public boolean isNeedPickUp() {
        return needPickUp;
    }

    public void setNeedPickUp(boolean needPickUp) {
        this.needPickUp = needPickUp;
    }

    public double getPickupFee() {
        return pickupFee;
    }

    public void setPickupFee(double pickupFee) {
        this.pickupFee = pickupFee;
    }

    public double getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(double insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public boolean isNeedHomeDelivery() {
        return needHomeDelivery;
    }

    public void setNeedHomeDelivery(boolean needHomeDelivery) {
        this.needHomeDelivery = needHomeDelivery;
    }

    public double getHomeDeliveryFee() {
        return homeDeliveryFee;
    }

    public void setHomeDeliveryFee(double homeDeliveryFee) {
        this.homeDeliveryFee = homeDeliveryFee;
    }

    public String getStartPointProvince() {
        return startPointProvince;
    }

    public void setStartPointProvince(String startPointProvince) {
        this.startPointProvince = startPointProvince;
    }

    public String getStartPointCity() {
        return startPointCity;
    }

    public void setStartPointCity(String startPointCity) {
        this.startPointCity = startPointCity;
    }

    public String getStartPointDetail() {
        return startPointDetail;
    }

    public void setStartPointDetail(String startPointDetail) {
        this.startPointDetail = startPointDetail;
    }

    public String getDestinationProvince() {
        return destinationProvince;
    }

    public void setDestinationProvince(String destinationProvince) {
        this.destinationProvince = destinationProvince;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public String getDestinationDetail() {
        return destinationDetail;
    }

    public void setDestinationDetail(String destinationDetail) {
        this.destinationDetail = destinationDetail;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarSize() {
        return carSize;
    }

    public void setCarSize(String carSize) {
        this.carSize = carSize;
    }

    public boolean isDeal() {
        return deal;
    }

    public void setDeal(boolean deal) {
        this.deal = deal;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public OrderImages getOrderImages() {
        return orderImages;
    }

    public void setOrderImages(OrderImages orderImages) {
        this.orderImages = orderImages;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayStatus(PayStatus payStatus) {
        this.payStatus = payStatus;
    }

    public PayStatus getPayStatus() {
        return payStatus;
    }

    public void setReBookDate(long reBookDate) {
        this.reBookDate = reBookDate;
    }

    public long getReBookDate() {
        return reBookDate;
    }

    /**
     * Two orders match when their ids are equal or both null, and every other field is ignored.
     * Hash-based collections therefore treat a refreshed copy of an order as the same element.
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if (obj != null && obj instanceof Order) {
            Order order = (Order) obj;
            // An order with id "A" equals another with id "A" even when their prices or statuses
            // differ.
            flag = id != null ? id.equals(order.getId()) : order.getId() == null;
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: 0 for a null id, otherwise the id's hash.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Each double goes through String.valueOf before becoming a BigDecimal, so the sum uses the
     * short decimal text rather than the binary value. Price 10.1, homeDeliveryFee 2.2, pickupFee
     * 0 and the default insuranceFee 5 give exactly 17.3.
     */
    public BigDecimal getTotalWithInsuranceFee() {
        BigDecimal totalWithInsuranceFee = new BigDecimal(String.valueOf(price));
        totalWithInsuranceFee = totalWithInsuranceFee.add(
                new BigDecimal(String.valueOf(homeDeliveryFee)));
        totalWithInsuranceFee = totalWithInsuranceFee.add(
                new BigDecimal(String.valueOf(pickupFee)));
        totalWithInsuranceFee = totalWithInsuranceFee.add(
                new BigDecimal(String.valueOf(insuranceFee)));
        return totalWithInsuranceFee;
    }

    /**
     * Recomputes the full total and subtracts insuranceFee from it, so the figures above yield
     * 12.3.
     */
    public BigDecimal getTotalWithoutInsuranceFee() {
        return getTotalWithInsuranceFee().subtract(
                new BigDecimal(String.valueOf(insuranceFee)));
    }

    /**
     * Returns true only when orderType, booker and appointmentType are set and the start address,
     * destination address, booker phone and booker name are non-null and non-blank after trimming.
     * On success it also overwrites bookDate with the current time, so calling it changes the
     * order.
     */
    public boolean isDataFull() {
        boolean flag = false;
        if (orderType != null &&
                (booker != null) &&
                appointmentType != null &&
                startPointDetail != null &&
                !startPointDetail.trim().equals("") &&
                bookerContactTel != null &&
                !bookerContactTel.trim().equals("") &&
                destinationDetail != null &&
                !destinationDetail.trim().equals("") &&
                bookerName != null &&
                !bookerName.trim().equals("")) {
            bookDate = System.currentTimeMillis();
            flag = true;
        }
        return flag;
    }

    /**
     * Builds a new order with type ALL and bookDate set to now. The same city and province
     * arguments fill both the start and the destination, so only the detail strings differ between
     * the two ends. The float volume is widened to double, and fields with no argument keep their
     * defaults, such as insuranceFee 5, pickupFee 0 and needPickUp false.
     */
    public static Order releaseOreder(Account account,
                                      AppointmentType appointmentType,
                                      String name,
                                      String tel,
                                      String province,
                                      String city,
                                      String detail,
                                      String destinaltionDetail,
                                      String receiverName,
                                      String receiverContactTel,
                                      String goodsName,
                                      int number,
                                      float volume,
                                      double distance,
                                      double homedelivryFee,
                                      double price) {
        Order order = new Order();
        order.setOrderType(com.syterio.cityexpress.enums.OrderType.ALL);
        order.setBookDate(System.currentTimeMillis());
        order.setDistance(distance);
        order.setHomeDeliveryFee(homedelivryFee);
        order.setBooker(account);
        order.setAppointmentType(appointmentType);
        order.setBookerName(name);
        order.setBookerContactTel(tel);
        order.setStartPointCity(city);
        order.setStartPointProvince(province);
        order.setStartPointDetail(detail);
        order.setReceiverName(receiverName);
        order.setReceiverContactTel(receiverContactTel);
        order.setDestinationCity(city);
        order.setDestinationProvince(province);
        order.setDestinationDetail(destinaltionDetail);
        order.setGoodsName(goodsName);
        order.setNumber(number);
        order.setVolume(volume);
        order.setPrice(price);
        return order;
    }

    /**
     * Uses 0 as the what code of the result message.
     */
    public static void getOrderById(String orderid, final Context context, final Handler handler) {
        getOrderById(orderid, context, handler, 0);
    }

    /**
     * Handler protocol: an empty message with what 1 at start, another with what 2 at finish, and
     * on success a message whose obj is the parsed Order and whose what is the caller's code.
     * Errors show a toast and send no result message, so the handler can receive 1 and 2 with
     * nothing in between.
     */
    public static void getOrderById(String orderid, final Context context, final Handler handler, final int what) {
        // The TreeMap gives the parameters to the signing helper in key order, accessToken before
        // orderId.
        Map<String, String> paramsnew = new TreeMap<String, String>();
        paramsnew.put("orderId", orderid);
        // The access token is read from the current UserManager user info when the request is
        // built.
        paramsnew.put("accessToken", UserManager.getUserInfo().getToken());
        String URL = "http://www.delivery-service.example:6161/Arrive/orderController/getOrder";
        RequestParams params = HttpUtil.getRequestParamsSign(paramsnew);
        HttpUtil.post(URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        try {
                            JSONObject result = new JSONObject(jsonStr);
                            int state = result.getInt("state");
                            // A nonzero state is an error code. Its text comes from Constant.get,
                            // and a code with no entry gets the generic network-error toast.
                            if (state != 0) {
                                String errorMessage = Constant.get(state);
                                if (errorMessage == null) {
                                    errorMessage = "网络出现问题";
                                }
                                ToastUtils.showMessage(context, errorMessage);
                            } else {
                                // The order's JSON sits under response_data_key, and Gson maps it
                                // by field name onto a new Order.
                                String data = result.getString("response_data_key");
                                Order order = new Gson().fromJson(data, Order.class);
                                // obtainMessage takes a message bound to this Handler, so
                                // sendToTarget delivers the result to the same handler that
                                // received 1 and 2.
                                android.os.Message orderMsg = handler.obtainMessage();
                                orderMsg.obj = order;
                                orderMsg.what = what;
                                orderMsg.sendToTarget();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtils.showMessage(context, "网络出现问题");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures show the generic toast; the msg text is not
                        // displayed.
                        ToastUtils.showMessage(context, "网络出现问题");
                    }

                    @Override
                    public void onFinish() {
                        handler.sendEmptyMessage(2);
                    }
                }
        );
    }

}
