/*
 * Stand-in for the sender part's backend (the literal http://<host>:6161/Arrive/... and
 * /PushServer/... URLs): answers each path with the envelope {state,response_data_key,...}
 * (state 0 = success, codes as in utils/Constant), on the shared Store. The session travels as the
 * accessToken parameter; signatures are not checked.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes each request path to a handler that reads and changes the shared Store and builds the
 * reply envelope with state and ok; `handle` returns null for a path it does not know. The first
 * switch serves paths that need no session: login, registration, password reset, courier
 * application, version, ads and location updates. Every other path first resolves the user from
 * `accessToken` and answers 501 when none matches. Orders keep an integer status (1 and 2 before
 * pickup, 3 picked up, 4 and 5 later, 9 cancelled) that `senderStatus` maps to the sender part's
 * names. `orderJson` builds the order view either from the stored sender JSON or from the
 * courier-side fields. Only `payWithBalance` marks an order paid here: the WeChat and Alipay paths
 * just record the way and coupon, and the offline path only moves status 1 to 2.
 */
final class SenderApi {
    private final Store store;

    SenderApi(Store store) {
        this.store = store;
    }

    JsonObject handle(String path, BackendServer.Req req) {
        switch (path) {
            case "/Arrive/accountController/userLogin": return login(req);
            case "/Arrive/accountController/registerUser": return register(req);
            case "/Arrive/accountController/resetPassword": {
                Store.User u = store.userByPhone(req.get("mobile"));
                if (u == null) return state(506);
                if (!store.useSms(u.mobile, req.get("captcha"))) return state(526);
                u.senderPassword = req.get("password");
                return state(0);
            }
            case "/Arrive/accountController/personalRegisterDriver": return applyCourier(req);
            case "/Arrive/versionController/getConsumerAppVersion": return ok(store.config.get("consumerAppVersion"));
            case "/Arrive/advertisementController/getAdvertisement": return ok(store.advertisements);
            case "/PushServer/GTPushController/updateLocation": {
                Store.User u = store.user(req.get("alias"));
                if (u == null) return state(503);
                u.latitude = req.num("latitude", 0);
                u.longitude = req.num("longitude", 0);
                u.located = req.get("latitude") != null && req.get("longitude") != null;
                return ok(new JsonPrimitive(""));
            }
            case "/PushServer/GTPushController/getDriverLocation": {
                Store.User u = store.user(req.get("alias"));
                if (u == null || !u.located) return state(524);
                JsonObject o = new JsonObject();
                o.addProperty("latitude", u.latitude);
                o.addProperty("longitude", u.longitude);
                return ok(o);
            }
            default:
        }
        Store.User u = store.byToken(req.get("accessToken"));
        if (u == null) return state(501);
        switch (path) {
            case "/Arrive/accountController/modifyPassword":
                if (u.senderPassword == null || !u.senderPassword.equals(req.get("oldPassword"))) return state(504);
                u.senderPassword = req.get("newPassword");
                return state(0);
            case "/Arrive/accountController/userSetPayPassword":
                if (!store.useSms(u.mobile, req.get("captcha"))) return state(526);
                if (req.get("payPassword") == null) return state(502);
                u.senderPayPassword = req.get("payPassword");
                return state(0);
            case "/Arrive/accountController/userUploadHeadImg": {
                byte[] head = req.files.get("headImg");
                if (head != null) {
                    u.photo = "images/userphotourl/" + u.id + "-" + System.currentTimeMillis() + ".jpg";
                    store.putObject(Store.USERS_BUCKET, u.photo, head);
                }
                if (req.get("trueName") != null) u.realName = req.get("trueName");
                if (req.get("nickName") != null) u.nickName = req.get("nickName");
                return ok(user(u));
            }
            case "/Arrive/accountController/updateUser":
                if (req.get("provice") != null) u.province = req.get("provice");
                if (req.get("city") != null) u.city = req.get("city");
                if (req.get("district") != null) u.district = req.get("district");
                return state(0);
            case "/Arrive/accountController/auditDriverState":
                switch (u.applyStatus) {
                    case 2: return state(553);
                    case 3: return state(545);
                    case 4: return state(554);
                    default: return state(546);
                }
            case "/Arrive/accountController/CancelApply":
                if (u.applyStatus != 2) return state(546);
                u.applyStatus = 1;
                return state(0);
            case "/Arrive/driver/getDriver": {
                Store.User d = store.user(req.get("accountId"));
                return d == null ? state(506) : ok(driver(d));
            }
            case "/Arrive/invitationCodeController/getInvitationCode": return ok(new JsonPrimitive(String.valueOf(u.id)));
            case "/Arrive/feedbackController/submitFeedback":
            case "/Arrive/evaluateController/addEvaluate": {
                if (path.endsWith("addEvaluate")) {
                    Store.Order o = order(req.get("orderId"));
                    if (o == null) return state(524);
                    if (o.evaluation != null) return state(514);
                    if (o.status != 5 || o.bookerId != u.id) return state(515);
                    JsonObject e = new JsonObject();
                    e.addProperty("score", req.integer("grade", 5));
                    e.add("labels", new JsonArray());
                    e.addProperty("content", req.get("describe"));
                    o.evaluation = e;
                    return state(0);
                }
                JsonObject f = new JsonObject();
                f.addProperty("userId", u.id);
                f.addProperty("content", req.get("content"));
                f.addProperty("createTime", Store.time(System.currentTimeMillis()));
                store.feedback.add(f);
                return state(0);
            }
            case "/Arrive/balanceController/getBalance": return ok(new JsonPrimitive(Store.money(u.wallet)));
            case "/Arrive/balanceController/recharge": return recharge(u, req);
            case "/Arrive/withdrawController/applyForWithdraw": {
                JsonObject w = parse(req.get("withdrawJson"));
                double money = Store.num(w, "money");
                if (u.senderPayPassword == null) return state(522);
                if (!u.senderPayPassword.equals(req.get("payPassword"))) return state(520);
                if (money <= 0) return state(503);
                if (money > u.wallet + 1e-9) return state(521);
                u.wallet -= money;
                store.rewardBill(u, 2, "提现到" + Store.str(w, "bankAccount"), money, 2);
                store.addMessage(u.id, "提现申请", "您申请提现" + Store.money(money) + "元，已提交", null, System.currentTimeMillis());
                return state(0);
            }
            case "/Arrive/userAccountController/getUserAccount": return ok(list(u.bankCards));
            case "/Arrive/userAccountController/AddUserAccount": {
                JsonObject card = parse(req.get("userAccountJson"));
                if (card == null) return state(502);
                if (!store.useSms(Store.str(card, "telephone"), req.get("captcha"))) return state(526);
                if (u.realName == null) return state(538);
                card.addProperty("id", store.newCardId());
                u.bankCards.add(card);
                return ok(card);
            }
            case "/Arrive/userCouponController/getUserCoupons": return ok(list(u.coupons));
            case "/Arrive/payController/payWithBalance": return payWithBalance(u, req);
            case "/Arrive/payController/payWeChat":
            case "/Arrive/payController/payWithAli":
            case "/Arrive/payController/payWithOffline": {
                Store.Order o = order(req.get("orderId"));
                if (o == null) return state(524);
                if (o.paid) return state(523);
                o.payWay = req.get("payWay");
                o.coupon = coupon(u, req);
                if (path.endsWith("payWithAli")) return ok(orderJson(o));
                if (path.endsWith("payWeChat")) return ok(new JsonPrimitive(weChatParams("T" + o.id).toString()));
                // Cash is paid to the courier on delivery: the order goes out, the payment stays open.
                if (o.status == 1) o.status = 2;
                return state(0);
            }
            case "/Arrive/orderController/GetPrice": return price(req);
            case "/Arrive/orderController/publishOrderWithoutAudio": {
                JsonObject j = parse(req.get("orderJson"));
                if (j == null) return state(502);
                Store.Order o = new Store.Order();
                o.id = store.newOrderId();
                o.bookerId = u.id;
                o.createTime = System.currentTimeMillis();
                fill(o, j);
                o.status = "IT_PAY".equals(o.payType) ? 2 : 1;
                store.orders.put(o.id, o);
                JsonObject out = ok(orderJson(o));
                out.add("order", orderJson(o));
                return out;
            }
            case "/Arrive/orderController/rePublishOrder": {
                JsonObject j = parse(req.get("orderJson"));
                Store.Order o = order(Store.str(j, "id"));
                if (o == null || o.bookerId != u.id) return state(509);
                if (o.status > 2) return state(529);
                fill(o, j);
                o.reBookDate = System.currentTimeMillis();
                return state(0);
            }
            case "/Arrive/orderController/getOrder": {
                Store.Order o = order(req.get("orderId"));
                return o == null ? state(524) : ok(orderJson(o));
            }
            case "/Arrive/orderController/getMyOrders": {
                String status = req.get("status");
                List<Store.Order> list = new ArrayList<>();
                for (Store.Order o : store.orders.values()) {
                    if (o.bookerId == u.id && (status == null || "ORDER_REQUESTED".equals(status) || status.equals(senderStatus(o)))) list.add(o);
                }
                return ok(pageByDate(list, req));
            }
            case "/Arrive/orderController/getCourierOrders": {
                String status = req.get("status");
                int wanted = "WAIT_FOR_CHOICE".equals(status) ? 3 : "ORDER_PAIED".equals(status) ? 4
                        : "ORDER_ACCOMPLISHED".equals(status) ? 5 : 9;
                List<Store.Order> list = new ArrayList<>();
                for (Store.Order o : store.orders.values()) if (o.courierId == u.id && o.status == wanted) list.add(o);
                return ok(pageByDate(list, req));
            }
            case "/Arrive/orderController/GetUnReceiveOrder": {
                if (u.applyStatus != 3) return state(503);
                List<Store.Order> list = new ArrayList<>();
                for (Store.Order o : store.orders.values()) if (o.status == 2 && store.nearby(u, o)) list.add(o);
                return ok(pageByDate(list, req));
            }
            case "/Arrive/orderController/getInvoiceOrder": {
                JsonArray list = new JsonArray();
                for (Store.Order o : store.orders.values()) {
                    if (o.bookerId == u.id && o.status == 5 && !o.invoiced) list.add(orderJson(o));
                }
                return ok(list);
            }
            case "/Arrive/orderController/grabOrder": {
                Store.Order o = order(req.get("orderId"));
                int result = store.grab(u, o);
                return result == 0 ? ok(orderJson(o)) : state(result);
            }
            case "/Arrive/orderController/uploadOrderImage": {
                Store.Order o = order(req.get("orderId"));
                if (o == null) return state(524);
                if (o.courierId != u.id) return state(512);
                if (o.status != 3) return state(529);
                List<String> keys = saveImages(o, req, "pickGoods", u);
                if (keys.size() < 2) return state(536);
                store.pickUp(o, keys);
                return ok(orderJson(o));
            }
            case "/Arrive/orderController/affirmOrder": {
                Store.Order o = order(req.get("orderId"));
                if (o == null) return state(524);
                if (o.courierId != u.id) return state(512);
                if (o.status != 4) return state(529);
                if (!store.useSms(store.signCodePhone(o), req.get("captcha"))) return state(526);
                List<String> keys = saveImages(o, req, "signGoods", u);
                if (keys.isEmpty()) return state(536);
                store.sign(o, keys);
                return state(0);
            }
            case "/Arrive/orderController/cancelOrder": {
                Store.Order o = order(req.get("orderId"));
                if (o == null) return state(524);
                if (o.bookerId != u.id) return state(509);
                if (o.status > 3) return state(529);
                o.status = 9;
                o.cancelReason = req.get("cancel_reason");
                if (o.paid && "PAY_ONLINE_WITH_BALANCE".equals(o.payWay)) {
                    u.wallet += o.fee;
                    store.rewardBill(u, 4, "订单" + o.id + "退款", o.fee, 1);
                }
                return state(0);
            }
            case "/Arrive/address/getAddress": {
                JsonArray list = new JsonArray();
                for (JsonObject a : store.addresses.values()) if (owner(a) == u.id) list.add(a);
                return ok(list);
            }
            case "/Arrive/address/addAddress": {
                JsonObject a = parse(req.get("addressJsonString"));
                if (a == null) return state(502);
                JsonObject old = Store.str(a, "id") == null ? null : store.addresses.get(Store.str(a, "id"));
                if (old == null || owner(old) != u.id) a.addProperty("id", store.newAddressId());
                a.add("account", account(u));
                store.addresses.put(Store.str(a, "id"), a);
                return ok(a);
            }
            case "/Arrive/address/deleteAddress":
                for (String id : String.valueOf(req.get("addressId")).split(",")) {
                    JsonObject a = store.addresses.get(id.trim());
                    if (a != null && owner(a) == u.id) store.addresses.remove(id.trim());
                }
                return state(0);
            case "/Arrive/invoiceController/getInvoiceByOrderId": {
                Store.Order o = order(req.get("orderId"));
                if (o == null) return state(524);
                JsonObject inv = store.invoices.get(o.id);
                inv = inv == null ? new JsonObject() : inv.deepCopy();
                inv.add("order", orderJson(o));
                if (!inv.has("date")) inv.addProperty("date", System.currentTimeMillis());
                return ok(inv);
            }
            case "/Arrive/invoiceController/applyInvoice": {
                JsonObject inv = parse(req.get("invoiceJsonString"));
                Store.Order o = inv == null ? null : order(Store.str(inv.getAsJsonObject("order"), "id"));
                if (o == null) return state(524);
                if (o.bookerId != u.id) return state(509);
                inv.add("proposer", account(u));
                store.invoices.put(o.id, inv);
                o.invoiced = true;
                return state(0);
            }
            case "/Arrive/invoiceController/getInvoiceByAccountId": {
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, JsonObject> e : store.invoices.entrySet()) {
                    if (owner(e.getValue().getAsJsonObject("proposer")) != u.id) continue;
                    JsonObject inv = e.getValue().deepCopy();
                    inv.add("order", orderJson(store.orders.get(e.getKey())));
                    list.add(inv);
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    // ---- envelopes ----

    private static JsonObject state(int state) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = state(0);
        o.add("response_data_key", data);
        return o;
    }

    private static JsonObject parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        return a;
    }

    // ---- accounts ----

    private JsonObject login(BackendServer.Req req) {
        Store.User u = store.userByPhone(req.get("account"));
        if (u == null) return state(506);
        if (u.senderPassword == null || !u.senderPassword.equals(req.get("password"))) return state(504);
        JsonObject out = ok(user(u));
        out.addProperty("access_token", store.issueToken(u));
        return out;
    }

    private JsonObject register(BackendServer.Req req) {
        String mobile = req.get("mobile");
        if (mobile == null || req.get("password") == null) return state(502);
        Store.User u = store.userByPhone(mobile);
        if (u != null && u.senderPassword != null) return state(507);
        Store.User inviter = store.user(req.get("yaoqing"));
        if (req.get("yaoqing") != null && inviter == null) return state(527);
        if (!store.useSms(mobile, req.get("captcha"))) return state(526);
        if (u == null) u = store.newUser(mobile);
        u.senderPassword = req.get("password");
        if (req.get("nickName") != null) u.nickName = req.get("nickName");
        if (req.get("trueName") != null) u.realName = req.get("trueName");
        if (req.get("idCode") != null) u.idCode = req.get("idCode");
        if (inviter != null && inviter != u) {
            u.inviterId = inviter.id;
            inviter.coupons.add(store.newCoupon(10, 30)); // 邀请有奖: the inviter is given a coupon
        }
        JsonObject out = ok(user(u));
        out.addProperty("access_token", store.issueToken(u));
        return out;
    }

    /** The courier application; it carries no session, the applicant is the Driver's account. */
    private JsonObject applyCourier(BackendServer.Req req) {
        JsonObject driver = parse(req.get("driverJsonString"));
        Store.User u = driver == null ? null : store.user(Store.str(driver.getAsJsonObject("account"), "id"));
        if (u == null) return state(506);
        if (u.applyStatus == 3) return state(545);
        if (u.applyStatus == 2) return state(543);
        String[] files = {"personalImg", "personalFrontImg", "personalContrarytImg"};
        String[] keys = new String[3];
        for (int i = 0; i < 3; i++) {
            byte[] data = req.files.get(files[i]);
            if (data == null) return state(502);
            keys[i] = "images/apply/" + u.id + "-" + System.currentTimeMillis() + "-" + i + ".jpg";
            store.putObject(Store.USERS_BUCKET, keys[i], data);
        }
        u.identityCardKeep = keys[0];
        u.identityCardFront = keys[1];
        u.identityCardBack = keys[2];
        if (req.get("idCode") != null) u.idCode = req.get("idCode");
        if (Store.str(driver, "driverName") != null) u.realName = Store.str(driver, "driverName");
        if (Store.str(driver, "vehicle") != null) u.vehicle = Store.str(driver, "vehicle");
        driver.remove("account");
        u.driver = driver;
        u.applyStatus = 2;
        BackendServer.log("courier application of " + u.mobile + " waits for review");
        return state(0);
    }

    private JsonObject account(Store.User u) {
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(u.id));
        a.addProperty("account", u.mobile);
        a.addProperty("nickname", u.nickName);
        a.addProperty("trueName", u.realName);
        a.addProperty("idCode", u.idCode);
        a.addProperty("balance", Store.money(u.wallet));
        a.addProperty("payPassword", u.senderPayPassword == null ? null : "******");
        a.addProperty("roleType", u.applyStatus == 3 ? "PERSONAL" : "USER");
        a.addProperty("verifyStatus", u.applyStatus == 3 ? "PASS_VERIFY" : u.applyStatus == 4 ? "UN_PASS_VERIFY" : "UN_VERIFY");
        return a;
    }

    private JsonObject user(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("headImg", store.url(u.photo));
        o.add("account", account(u));
        return o;
    }

    private JsonObject driver(Store.User u) {
        JsonObject d = u.driver != null ? u.driver.deepCopy() : new JsonObject();
        if (Store.str(d, "driverName") == null) d.addProperty("driverName", u.realName != null ? u.realName : u.nickName);
        if (Store.str(d, "contactTel") == null) d.addProperty("contactTel", u.mobile);
        if (Store.str(d, "vehicle") == null) d.addProperty("vehicle", u.vehicle);
        d.addProperty("headImg", store.url(u.photo));
        d.add("account", account(u));
        return d;
    }

    private static int owner(JsonObject withAccount) {
        JsonObject a = withAccount == null ? null : withAccount.has("account") && withAccount.get("account").isJsonObject()
                ? withAccount.getAsJsonObject("account") : withAccount;
        try {
            return Integer.parseInt(Store.str(a, "id"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- money ----

    private JsonObject recharge(Store.User u, BackendServer.Req req) {
        double money = req.num("money", 0);
        if (money <= 0) return state(503);
        boolean weChat = "PAY_ONLINE_WITH_WECHART".equals(req.get("payWay"));
        Store.Recharge r = store.newRecharge(u, money, false, req.get("payWay"));
        if (weChat) return ok(new JsonPrimitive(weChatParams(r.id).toString()));
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.add("account", account(u));
        o.addProperty("money", money);
        o.addProperty("orderDate", r.time);
        o.addProperty("visible", true);
        return ok(o);
    }

    private JsonObject weChatParams(String prepayId) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "wxstandin");
        o.addProperty("partnerid", "standin");
        o.addProperty("prepayid", prepayId);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", store.hex(8));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("sign", store.hex(16));
        return o;
    }

    private JsonObject payWithBalance(Store.User u, BackendServer.Req req) {
        Store.Order o = order(req.get("orderId"));
        if (o == null) return state(524);
        if (o.paid) return state(523);
        if (u.senderPayPassword == null) return state(548);
        if (!u.senderPayPassword.equals(req.get("payPassword"))) return state(520);
        o.coupon = coupon(u, req);
        double due = o.fee - Store.num(o.coupon == null ? null : o.coupon.getAsJsonObject("coupon"), "money");
        if (due > u.wallet + 1e-9) return state(521);
        u.wallet -= due;
        store.rewardBill(u, 3, "订单" + o.id + "支付", due, 2);
        o.payWay = "PAY_ONLINE_WITH_BALANCE";
        store.markPaid(String.valueOf(o.id));
        return state(0);
    }

    /** The user's coupon named by the request's userCouponId, or null. */
    private static JsonObject coupon(Store.User u, BackendServer.Req req) {
        for (JsonObject c : u.coupons) if (Store.str(c, "id").equals(req.get("userCouponId"))) return c;
        return null;
    }

    private JsonObject price(BackendServer.Req req) {
        JsonObject p = store.config.getAsJsonObject("price");
        double km = Math.max(0, req.num("distance", 0)), kg = Math.max(0, req.num("weight", 0));
        double total = p.get("startPrice").getAsDouble()
                + Math.max(0, km - p.get("startKm").getAsDouble()) * p.get("perKm").getAsDouble()
                + Math.max(0, kg - p.get("startKg").getAsDouble()) * p.get("perKg").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("totalPrice", Store.money(total));
        o.addProperty("totalTime", String.valueOf((int) Math.ceil(km / p.get("kmPerHour").getAsDouble() * 60)));
        return ok(o);
    }

    // ---- orders ----

    private Store.Order order(String id) {
        try {
            return id == null ? null : store.orders.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Newest first, ten at a time, older than the lastOrderDate cursor (a bookDate) if given. */
    private JsonArray pageByDate(List<Store.Order> orders, BackendServer.Req req) {
        long before = (long) req.num("lastOrderDate", Long.MAX_VALUE);
        orders.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        JsonArray page = new JsonArray();
        for (Store.Order o : orders) if (o.createTime < before && page.size() < 10) page.add(orderJson(o));
        return page;
    }

    private List<String> saveImages(Store.Order o, BackendServer.Req req, String folder, Store.User u) {
        List<String> keys = new ArrayList<>();
        for (String name : new String[]{"imageUrl_1", "imageUrl_2"}) {
            byte[] data = req.files.get(name);
            if (data == null || data.length == 0) continue;
            String key = "images/" + folder + "/" + o.id + "/" + u.id + "-" + System.currentTimeMillis() + "-" + keys.size() + ".jpg";
            store.putObject(Store.ORDERS_BUCKET, key, data);
            keys.add(key);
        }
        return keys;
    }

    /** Takes the courier-side fields from the order the sender part sent. */
    private void fill(Store.Order o, JsonObject j) {
        o.senderJson = j;
        o.senderName = Store.str(j, "bookerName");
        o.senderMobile = Store.str(j, "bookerContactTel");
        o.province = Store.str(j, "startPointProvince");
        o.city = Store.str(j, "startPointCity");
        o.senderAddress = join(o.city, Store.str(j, "startPointDetail"));
        double lat = Store.num(j, "latitude"), lng = Store.num(j, "longitude");
        o.senderLatitude = lat == 0 ? null : String.valueOf(lat);
        o.senderLongitude = lng == 0 ? null : String.valueOf(lng);
        o.receiverName = Store.str(j, "receiverName");
        o.receiverMobile = Store.str(j, "receiverContactTel");
        o.receiverAddress = join(Store.str(j, "destinationCity"), Store.str(j, "destinationDetail"));
        o.itemTypeName = Store.str(j, "goodsName");
        o.weight = Store.num(j, "weight") > 0 ? Store.num(j, "weight") : Store.num(j, "volume");
        o.goodsValue = Store.num(j, "price");
        o.fee = Store.num(j, "homeDeliveryFee");
        o.orderCommission = o.fee;
        o.guaranteedPrice = Store.num(j, "insuranceFee");
        o.distance = Store.num(j, "distance");
        o.remark = Store.str(j, "remark");
        boolean appointment = "APPOINTMENT".equals(Store.str(j, "appointmentType"));
        o.orderTypeName = appointment ? "预约订单" : "实时订单";
        o.appointServiceTime = appointment ? Store.time((long) Store.num(j, "appointmentDate")).substring(0, 16) : null;
        o.pickUpTime = o.appointServiceTime;
        if (Store.str(j, "payType") != null) o.payType = Store.str(j, "payType");
    }

    private static String join(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }

    private static String senderStatus(Store.Order o) {
        switch (o.status) {
            case 1: return "WAIT_FOR_PAY";
            case 2: return "IT_PAY".equals(o.payType) ? "WAIT_FOR_PAY" : "ORDER_PAIED";
            case 3: return "WAIT_FOR_CHOICE";
            case 4: return "ORDER_SINGIN";
            case 5: return "ORDER_ACCOMPLISHED";
            default: return "ORDER_BEEN_CANCELED";
        }
    }

    /** The order as the sender part's bean.Order reads it. */
    private JsonObject orderJson(Store.Order o) {
        JsonObject j;
        if (o.senderJson != null) {
            j = o.senderJson.deepCopy();
        } else {
            j = new JsonObject();
            boolean appointment = "预约订单".equals(o.orderTypeName);
            j.addProperty("appointmentType", appointment ? "APPOINTMENT" : "IMMEDIATELY");
            if (appointment) j.addProperty("appointmentDate", Store.parseTime(o.appointServiceTime + ":00"));
            j.addProperty("bookerName", o.senderName);
            j.addProperty("bookerContactTel", o.senderMobile);
            j.addProperty("receiverName", o.receiverName);
            j.addProperty("receiverContactTel", o.receiverMobile);
            j.addProperty("startPointProvince", o.province);
            j.addProperty("startPointCity", o.city);
            j.addProperty("startPointDetail", o.senderAddress);
            j.addProperty("destinationProvince", o.province);
            j.addProperty("destinationCity", o.city);
            j.addProperty("destinationDetail", o.receiverAddress != null ? o.receiverAddress : o.receiveRemark);
            j.addProperty("distance", o.distance);
            j.addProperty("remark", o.remark);
            j.addProperty("goodsName", o.itemTypeName);
            j.addProperty("number", 1);
            j.addProperty("weight", o.weight);
            j.addProperty("price", o.goodsValue);
            j.addProperty("homeDeliveryFee", o.fee);
            j.addProperty("insuranceFee", o.guaranteedPrice);
            j.addProperty("orderType", "ALL");
            try {
                j.addProperty("latitude", Double.parseDouble(o.senderLatitude));
                j.addProperty("longitude", Double.parseDouble(o.senderLongitude));
            } catch (RuntimeException ignored) {
            }
        }
        j.addProperty("id", String.valueOf(o.id));
        j.addProperty("status", senderStatus(o));
        j.addProperty("payType", o.payType);
        if (o.payWay != null) j.addProperty("payWay", o.payWay);
        Store.User booker = store.users.get(o.bookerId);
        if (booker != null) {
            j.add("booker", account(booker));
        } else {
            JsonObject a = new JsonObject();
            a.addProperty("id", "0");
            a.addProperty("account", o.senderMobile);
            a.addProperty("nickname", o.senderName);
            j.add("booker", a);
        }
        Store.User courier = store.users.get(o.courierId);
        if (courier != null) j.add("receiver", account(courier));
        else j.remove("receiver");
        j.addProperty("bookDate", o.createTime);
        j.addProperty("receiveDate", o.grabTime);
        j.addProperty("finishDate", o.signTime);
        j.addProperty("reBookDate", o.reBookDate);
        JsonObject images = new JsonObject();
        images.addProperty("id", String.valueOf(o.id));
        images.addProperty("image_one_url", o.pickImages.size() > 0 ? store.url(o.pickImages.get(0)) : null);
        images.addProperty("image_two_url", o.pickImages.size() > 1 ? store.url(o.pickImages.get(1)) : null);
        images.addProperty("order_image_url1", o.signImages.size() > 0 ? store.url(o.signImages.get(0)) : null);
        images.addProperty("order_image_url2", o.signImages.size() > 1 ? store.url(o.signImages.get(1)) : null);
        j.add("orderImages", images);
        if (o.paid) {
            JsonObject t = new JsonObject();
            t.addProperty("id", "T" + o.id);
            t.addProperty("money", o.fee);
            t.addProperty("status", "PROCESSED_SUCCESS");
            j.add("tradeRecord", t);
        } else {
            j.remove("tradeRecord");
        }
        j.addProperty("evaluated", o.evaluation != null);
        j.addProperty("isInvoice", o.invoiced);
        return j;
    }
}
