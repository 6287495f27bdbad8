/*
 * Stand-in for the app's backend: the one in-memory state that both parts of the app (the courier
 * API and the sender API) read and change. Start data (cities, districts, orders, an announcement,
 * configuration, ads) comes from the data file /standin/data.json on the class path.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final String USERS_BUCKET = "ytky-users-img";
    static final String ORDERS_BUCKET = "ytky-orders-img";

    final String baseUrl;
    final JsonObject config;
    final JsonArray cities;
    final JsonArray reasons;
    final JsonArray advertisements;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();          // "bucket/key" -> bytes
    final Map<String, String> captchas = new HashMap<>();         // image captcha key -> text
    final Map<String, String> smsCodes = new HashMap<>();         // phone -> code still to be used
    final Map<String, String> courierSms = new HashMap<>();       // phone + "/" + captchaType -> code
    final Map<String, Long> smsVerified = new HashMap<>();        // phone + "/" + captchaType -> valid until
    final Map<String, String> lastSms = new HashMap<>();          // phone -> last code issued (for tests)
    final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    final Map<Integer, JsonObject> invoices = new LinkedHashMap<>(); // order id -> invoice
    final List<JsonObject> feedback = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001;
    private int nextOrderId = 100001;
    private int nextMsgId = 1;
    private int nextRechargeId = 1;
    private int nextAddressId = 1;
    private int nextCardId = 1;
    private int nextCouponId = 1;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject data;
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/standin/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /standin/data.json", e);
        }
        config = data.getAsJsonObject("config");
        cities = data.getAsJsonArray("cities");
        reasons = data.getAsJsonArray("reasons");
        advertisements = data.getAsJsonArray("advertisements");
        // An ad's picture is a file beside the data file, served back as a stored object.
        for (JsonElement e : advertisements) {
            JsonObject ad = e.getAsJsonObject();
            String file = str(ad, "bigImageURL");
            try (InputStream in = Store.class.getResourceAsStream("/standin/" + file)) {
                ad.addProperty("bigImageURL", putObject(USERS_BUCKET, "images/ad/" + file, BackendServer.readAll(in)));
            } catch (Exception ex) {
                throw new IllegalStateException("cannot read /standin/" + file, ex);
            }
        }
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(0, str(m, "title"), str(m, "content"), str(m, "briefIntroduction"), parseTime(str(m, "createTime")));
        }
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject j = e.getAsJsonObject();
            Order o = new Order();
            o.id = newOrderId();
            o.status = 2;
            o.payType = "IT_PAY";
            o.expressOrderType = j.has("expressOrderType") ? j.get("expressOrderType").getAsInt() : 1;
            o.orderTypeName = str(j, "orderTypeName");
            o.city = str(j, "city");
            o.province = str(j, "province");
            o.senderName = str(j, "senderName");
            o.senderMobile = str(j, "senderMobile");
            o.senderAddress = str(j, "senderAddress");
            o.senderLatitude = str(j, "senderLatitude");
            o.senderLongitude = str(j, "senderLongitude");
            o.receiverName = str(j, "receiverName");
            o.receiverMobile = str(j, "receiverMobile");
            o.receiverAddress = str(j, "receiverAddress");
            o.receiverLatitude = str(j, "receiverLatitude");
            o.receiverLongitude = str(j, "receiverLongitude");
            o.receiveRemark = str(j, "receiveRemark");
            o.itemTypeName = str(j, "itemTypeName");
            o.remark = str(j, "remark");
            o.appointServiceTime = str(j, "appointServiceTime");
            o.pickUpTime = o.appointServiceTime;
            o.distributionModeName = str(j, "distributionModeName");
            o.weight = num(j, "weight");
            o.goodsValue = num(j, "goodsValue");
            o.guaranteedPrice = num(j, "guaranteedPrice");
            o.orderCommission = num(j, "orderCommission");
            o.increaseCommission = num(j, "increaseCommission");
            o.distance = num(j, "distance");
            o.fee = o.orderCommission;
            o.createTime = System.currentTimeMillis() - (4 - orders.size()) * 60000L;
            orders.put(o.id, o);
        }
    }

    // ---- users and sessions ----

    static final class User {
        int id;
        String mobile;
        String password;          // courier part (PasswordEncryptor form)
        String senderPassword;    // sender part (MD5 form)
        String payPassword;       // courier part
        String senderPayPassword; // sender part
        String nickName, realName, photo, profession, sign, idCode;
        int sex = 1;
        String identityCardKeep, identityCardFront, identityCardBack, deliverLicence, vehicleType, vehicle;
        int cityId, districtId;
        String city, district, province;
        double cashDeposit, wallet;
        int applyStatus = 1;      // 1 not applied, 2 under review, 3 courier, 4 rejected
        boolean grab = true;
        boolean weChatBound;      // bound in WeChat, outside the app (BackendServer.bindWeChat)
        String deviceId;
        boolean located;
        double latitude, longitude;
        String address;
        int totalOrder;
        int inviterId;
        JsonObject driver;        // the sender part's application (Driver)
        final Set<Integer> readMessages = new HashSet<>();
        final List<JsonObject> rewardBills = new ArrayList<>();
        final List<JsonObject> depositBills = new ArrayList<>();
        final List<JsonObject> bankCards = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        long payPasswordUnlockedUntil;
    }

    User userByPhone(String mobile) {
        if (mobile == null) return null;
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User user(String id) {
        try {
            return id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        users.put(u.id, u);
        return u;
    }

    String issueToken(User u) {
        String token = hex(16);
        tokens.put(token, u);
        return token;
    }

    User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- codes ----

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A code the stand-in "sends" by SMS: written to the log, where a tester reads it. */
    String newSmsCode(String phone, int length) {
        String code = digits(length);
        lastSms.put(phone, code);
        BackendServer.log("SMS code for " + phone + ": " + code);
        return code;
    }

    /** An SMS code kept for the check of the next call that carries it. */
    String sendSms(String phone, int length) {
        String code = newSmsCode(phone, length);
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks and uses up the code last sent to the phone. */
    boolean useSms(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- orders ----

    static final class Order {
        int id;
        int status;               // 1 to pay, 2 waiting, 3 grabbed, 4 picked up, 5 signed, 9 cancelled
        int expressOrderType = 1;
        String orderTypeName = "实时订单";
        String city, province;
        String senderName, senderMobile, senderAddress, senderLatitude, senderLongitude;
        String receiverName, receiverMobile, receiverAddress, receiverLatitude, receiverLongitude;
        String itemTypeName, remark, receiveRemark, pickUpTime, appointServiceTime, distributionModeName;
        double weight, goodsValue, orderIncrease, weatherAddPrice, nightAddPrice, orderCommission,
                guaranteedPrice, increaseCommission, distance, fee;
        long createTime, grabTime, pickTime, signTime, reBookDate;
        int bookerId, courierId;
        final List<String> pickImages = new ArrayList<>();
        final List<String> signImages = new ArrayList<>();
        String payType = "ME_PAY", payWay;
        boolean paid;
        JsonObject coupon;        // the user coupon sent with an online payment, used once paid
        JsonObject senderJson;    // the order as the sender part published it
        JsonObject evaluation;
        boolean invoiced;
        String cancelReason;

        double projectedRevenue() {
            return orderCommission + increaseCommission;
        }
    }

    int newOrderId() {
        return nextOrderId++;
    }

    /** A waiting quick order (快送, expressOrderType 2), as the back office enters one. */
    Order newQuickOrder(String city, String senderLatitude, String senderLongitude, String receiverMobile, String receiveRemark) {
        Order o = new Order();
        o.id = newOrderId();
        o.status = 2;
        o.payType = "IT_PAY";
        o.expressOrderType = 2;
        o.distributionModeName = "快送";
        o.city = city;
        o.senderName = "快送商户";
        o.senderMobile = "13800000100";
        o.senderAddress = city + "快送取件点";
        o.senderLatitude = senderLatitude;
        o.senderLongitude = senderLongitude;
        o.receiverMobile = receiverMobile;
        o.receiveRemark = receiveRemark;
        o.itemTypeName = "快件";
        o.weight = 1.0;
        o.orderCommission = 8.0;
        o.fee = o.orderCommission;
        o.createTime = System.currentTimeMillis();
        orders.put(o.id, o);
        return o;
    }

    int activeOrders(User u) {
        int n = 0;
        for (Order o : orders.values()) if (o.courierId == u.id && (o.status == 3 || o.status == 4)) n++;
        return n;
    }

    boolean nearby(User u, Order o) {
        if (!u.located || o.senderLatitude == null || o.senderLongitude == null) return true;
        try {
            double km = distanceKm(u.latitude, u.longitude,
                    Double.parseDouble(o.senderLatitude), Double.parseDouble(o.senderLongitude));
            return km <= config.get("nearbyKm").getAsDouble();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Grabs an order for a courier; 0 on success, else the sender part's state code saying why not. */
    int grab(User u, Order o) {
        if (u.applyStatus != 3) return 510;
        if (o == null) return 524;
        if (o.courierId == u.id) return 511;
        if (o.status != 2) return o.status >= 3 && o.status <= 5 ? 508 : 513;
        if (activeOrders(u) >= config.get("grabLimit").getAsInt()) return 529;
        o.status = 3;
        o.courierId = u.id;
        o.grabTime = System.currentTimeMillis();
        return 0;
    }

    void pickUp(Order o, List<String> images) {
        o.status = 4;
        o.pickTime = System.currentTimeMillis();
        o.pickUpTime = time(o.pickTime).substring(0, 16);
        o.pickImages.clear();
        o.pickImages.addAll(images);
        sendSms(signCodePhone(o), 6); // the receiver's sign code
    }

    String signCodePhone(Order o) {
        return o.receiverMobile != null ? o.receiverMobile : "order-" + o.id;
    }

    void sign(Order o, List<String> images) {
        o.status = 5;
        o.signTime = System.currentTimeMillis();
        o.signImages.clear();
        o.signImages.addAll(images);
        User c = users.get(o.courierId);
        if (c != null) {
            double income = o.projectedRevenue();
            c.wallet += income;
            c.totalOrder++;
            rewardBill(c, 5, "订单" + o.id + "佣金", income, 1);
            addMessage(c.id, "佣金到账", "订单" + o.id + "已签收，佣金" + money(income) + "元已存入钱包", null, o.signTime);
        }
    }

    /** The test hook: marks an order payment or a recharge paid. */
    boolean markPaid(String id) {
        Recharge r = recharges.get(id);
        if (r != null) {
            if (r.paid) return false;
            r.paid = true;
            User u = users.get(r.userId);
            if (r.deposit) {
                u.cashDeposit += r.amount;
                depositBill(u, 0, "保证金充值", r.amount, 1);
            } else {
                u.wallet += r.amount;
                rewardBill(u, 1, "余额充值", r.amount, 1);
            }
            addMessage(u.id, "充值成功", "您已成功充值" + money(r.amount) + "元", null, System.currentTimeMillis());
            return true;
        }
        Order o = null;
        try {
            o = orders.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (o == null || o.paid) return false;
        o.paid = true;
        if (o.coupon != null) o.coupon.addProperty("available", false);
        if (o.status == 1) o.status = 2;
        return true;
    }

    // ---- money ----

    static final class Recharge {
        String id;
        int userId;
        double amount;
        boolean deposit;          // courier cash deposit, else the wallet
        String payWay;
        long time;
        boolean paid;
    }

    Recharge newRecharge(User u, double amount, boolean deposit, String payWay) {
        Recharge r = new Recharge();
        r.id = "R" + (nextRechargeId++);
        r.userId = u.id;
        r.amount = amount;
        r.deposit = deposit;
        r.payWay = payWay;
        r.time = System.currentTimeMillis();
        recharges.put(r.id, r);
        BackendServer.log("recharge " + r.id + " of " + u.mobile + " waits for payment: " + money(amount));
        return r;
    }

    void rewardBill(User u, int subject, String content, double yuan, int tradeType) {
        JsonObject b = new JsonObject();
        b.addProperty("userId", u.id);
        b.addProperty("subject", subject);
        b.addProperty("content", content);
        b.addProperty("amount", Math.round(yuan * 100));
        b.addProperty("tradeType", tradeType);
        b.addProperty("createTime", time(System.currentTimeMillis()));
        u.rewardBills.add(0, b);
    }

    void depositBill(User u, int referenceId, String subjectName, double yuan, int tradeType) {
        JsonObject b = new JsonObject();
        b.addProperty("referenceId", referenceId);
        b.addProperty("amountStr", money(yuan)); // the app puts the sign (tradeType) in front
        b.addProperty("subjectName", subjectName);
        b.addProperty("tradeType", tradeType);
        b.addProperty("userId", u.id);
        b.addProperty("createTime", time(System.currentTimeMillis()));
        u.depositBills.add(0, b);
    }

    // ---- messages ----

    static final class Msg {
        int id, userId, type;
        String title, content, brief, url;
        long createTime;
    }

    void addMessage(int userId, String title, String content, String brief, long time) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.userId = userId;
        m.type = userId == 0 ? 1 : 2;
        m.title = title;
        m.content = content;
        m.brief = brief != null ? brief : content;
        m.createTime = time;
        messages.add(0, m);
    }

    List<Msg> messagesOf(User u) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) if (m.userId == 0 || m.userId == u.id) list.add(m);
        return list;
    }

    // ---- addresses, bank cards, coupons ----

    String newAddressId() {
        return String.valueOf(nextAddressId++);
    }

    String newCardId() {
        return String.valueOf(nextCardId++);
    }

    /** A coupon of {@code yuan}, usable from now for {@code days} days, as the sender part's UserCoupon. */
    JsonObject newCoupon(double yuan, int days) {
        long now = System.currentTimeMillis();
        JsonObject coupon = new JsonObject();
        coupon.addProperty("money", yuan);
        coupon.addProperty("startDate", now);
        coupon.addProperty("overdueDate", now + days * 86400000L);
        JsonObject userCoupon = new JsonObject();
        userCoupon.addProperty("id", String.valueOf(nextCouponId++));
        userCoupon.addProperty("available", true);
        userCoupon.add("coupon", coupon);
        return userCoupon;
    }

    // ---- stored objects (images) ----

    String putObject(String bucket, String key, byte[] data) {
        objects.put(bucket + "/" + key, data);
        return objectUrl(bucket, key);
    }

    String objectUrl(String bucket, String key) {
        return baseUrl + "/oss/" + bucket + "/" + key;
    }

    /** An object key the app sent, as the URL the app loads; values that are URLs already stay. */
    String url(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key;
        for (String bucket : new String[]{USERS_BUCKET, ORDERS_BUCKET, "test-" + USERS_BUCKET, "test-" + ORDERS_BUCKET}) {
            if (objects.containsKey(bucket + "/" + key)) return objectUrl(bucket, key);
        }
        boolean order = key.startsWith("images/pickGoods") || key.startsWith("images/signGoods") || key.startsWith("images/orderfeedback");
        return objectUrl(order ? ORDERS_BUCKET : USERS_BUCKET, key);
    }

    // ---- helpers ----

    static String str(JsonObject j, String name) {
        JsonElement e = j == null ? null : j.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static double num(JsonObject j, String name) {
        JsonElement e = j == null ? null : j.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    static String money(double yuan) {
        return String.format(java.util.Locale.ROOT, "%.2f", yuan);
    }

    static boolean today(long ms) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return ms > 0 && day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)));
    }
}
