/*
 * Stand-in for the courier part's backend (api/ApiUrls): answers each path with the envelope
 * {success,code,message,object} (code 1 = success, 20003 = not logged in), on the shared Store.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class CourierApi {
    private final Store store;

    CourierApi(Store store) {
        this.store = store;
    }

    JsonObject handle(String path, BackendServer.Req req) {
        switch (path) {
            case "/captcha/getBase64ImgCaptcha": return imageCaptcha();
            case "/sms/sendCaptcha": return sendCaptcha(req);
            case "/sms/validateCaptcha": return validateCaptcha(req);
            case "/loginReg/regPassport": return register(req);
            case "/loginReg/deliverLogin": return login(req);
            case "/loginReg/forgetPwd": return forgetPassword(req);
            case "/area/listCity": return cities();
            case "/area/listDistrict": return districts(req.get("parentId"));
            case "/config/getStartPageImg": return ok(store.config.get("startPage"));
            case "/config/getAppVersion": return ok(store.config.get("appVersion"));
            case "/config/listReason": return reasons(req);
            default:
        }
        if (!path.startsWith("/api/")) return null;
        Store.User u = store.byToken(req.header("accessToken"));
        if (u == null) return fail(20003, "登录状态已失效，请重新登录");
        switch (path) {
            case "/api/passport/deliverLoginOut":
                store.tokens.remove(req.header("accessToken"));
                u.deviceId = null;
                return ok(null);
            case "/api/passport/updatePwd":
                if (u.password == null || !u.password.equals(req.get("oldPassword"))) return fail(0, "原密码错误");
                u.password = req.get("newPassword");
                return ok(null);
            case "/api/passport/getDeliverInfo": return ok(deliverInfo(u));
            case "/api/passport/updateDeliver": return updateDeliver(u, req);
            case "/api/passport/applyDeliver": return applyDeliver(u, req);
            case "/api/passport/isBind": {
                JsonObject o = new JsonObject();
                o.addProperty("bind", u.weChatBound);
                o.addProperty("name", u.realName != null ? u.realName : u.nickName);
                o.addProperty("photoUrl", store.url(u.photo));
                return ok(o);
            }
            case "/api/passport/setGrab":
                u.grab = !"2".equals(req.get("grabStatus"));
                return ok(null);
            case "/api/passport/updateDeviceId":
                u.deviceId = req.header("deviceId");
                return ok(null);
            case "/api/passport/listUserNews": return messages(u, req);
            case "/api/passport/selectUserNewsDetails": return messageDetail(u, req.integer("id", 0));
            case "/api/userLocation/uploadLocationForDeliver":
                u.latitude = req.num("latitude", 0);
                u.longitude = req.num("longitude", 0);
                u.located = req.get("latitude") != null && req.get("longitude") != null;
                u.address = req.get("Address");
                return ok(null);
            case "/api/orderQuick/queryGranOrderList": return nearbyOrders(u, req);
            case "/api/orderQuick/getSignCount": {
                JsonObject o = new JsonObject();
                int count = 0;
                double income = 0;
                for (Store.Order x : store.orders.values()) {
                    if (x.courierId == u.id && x.status == 5 && Store.today(x.signTime)) {
                        count++;
                        income += x.projectedRevenue();
                    }
                }
                o.addProperty("orderCount", count);
                o.addProperty("balance", round(income));
                return ok(o);
            }
            case "/api/order/deliverGrabOrder":
            case "/api/orderQuick/deliverGrabOrder": return grab(u, order(req));
            case "/api/order/getDeliverOrderDetail":
            case "/api/orderQuick/getDeliverOrderDetail": {
                Store.Order o = order(req);
                if (o == null || (o.courierId != u.id && o.bookerId != u.id && o.status != 2)) return fail(0, "订单不存在");
                return ok(orderJson(o, true));
            }
            case "/api/order/deliverPickUpOrder":
            case "/api/orderQuick/deliverPickUpOrder": {
                Store.Order o = order(req);
                if (o == null || o.courierId != u.id) return fail(0, "订单不存在");
                if (o.status != 3) return fail(0, "订单状态已变更，不能取件");
                List<String> images = keys(req.get("pickUpImage"));
                if (images.isEmpty()) return fail(0, "请上传取件照片");
                store.pickUp(o, images);
                return ok(null);
            }
            case "/api/order/getRepeatSignCode":
            case "/api/orderQuick/getRepeatSignCode": {
                Store.Order o = order(req);
                if (o == null || o.courierId != u.id) return fail(0, "订单不存在");
                if (o.status != 4) return fail(0, "订单不在待签收状态");
                store.sendSms(store.signCodePhone(o), 6);
                return ok(null);
            }
            case "/api/order/deliverSignOrder":
            case "/api/orderQuick/deliverSignOrder": {
                Store.Order o = order(req);
                if (o == null || o.courierId != u.id) return fail(0, "订单不存在");
                if (o.status != 4) return fail(0, "订单不在待签收状态");
                List<String> images = keys(req.get("signImage"));
                if (images.isEmpty()) return fail(0, "请上传签收照片");
                if (!store.useSms(store.signCodePhone(o), req.get("recevierCode"))) return fail(0, "签收码错误");
                store.sign(o, images);
                return ok(null);
            }
            case "/api/orderQuick/queryAllOrderList": return myOrders(u, req, 3, 4, 5, 6, 8, 9);
            case "/api/orderQuick/queryReceivedOrderList": return myOrders(u, req, 3);
            case "/api/orderQuick/queryTakePartOrderList": return myOrders(u, req, 4);
            case "/api/orderQuick/querySignedOrderList": return myOrders(u, req, 5, 8);
            case "/api/orderQuick/judgeDeliverGrabCount":
                return ok(store.activeOrders(u) < store.config.get("grabLimit").getAsInt());
            case "/api/admin/getManagerPhoneByOrder":
            case "/api/admin/getManagerPhoneForDeliver":
                return ok(store.config.get("managerPhone"));
            case "/api/orderFeedback/receiveDeliverFeedback":
            case "/api/evaluation/saveFeedback": {
                JsonObject f = new JsonObject();
                f.addProperty("userId", u.id);
                for (Map.Entry<String, String> e : req.params.entrySet()) f.addProperty(e.getKey(), e.getValue());
                f.addProperty("createTime", Store.time(System.currentTimeMillis()));
                store.feedback.add(f);
                return ok(null);
            }
            case "/api/account/getCashDepositBalance": return ok(round(u.cashDeposit));
            case "/api/account/getRewardBalance": return ok(round(u.wallet));
            case "/api/account/listRewardBill": return page(u.rewardBills, req);
            case "/api/account/listCashDepositBill": return page(u.depositBills, req);
            case "/api/config/getCashDepositInfo": return ok(store.config.get("cashDeposit"));
            case "/api/order/toBeAliBondAccountRecharge":
            case "/api/order/toBeWxBondAccountRecharge": return recharge(u, req, path.contains("Wx"));
            case "/api/order/remunerationWithdrawApply":
            case "/api/order/ordinaryWithdrawApply": return withdraw(u, req, path.contains("ordinary"));
            case "/api/account/checkAccountPasswordExist": return ok(u.payPassword != null);
            case "/api/account/checkAccountPassword":
                if (u.payPassword == null || !u.payPassword.equals(req.get("password"))) return fail(0, "密码错误");
                u.payPasswordUnlockedUntil = System.currentTimeMillis() + 10 * 60000L;
                return ok(null);
            case "/api/account/setAccountPassword": {
                // A first password, or a new one after the SMS check of the forgot-password flow.
                Long verified = store.smsVerified.remove(u.mobile + "/4");
                if (u.payPassword != null && (verified == null || verified < System.currentTimeMillis())) {
                    return fail(0, "已设置提现密码");
                }
                u.payPassword = req.get("password");
                return ok(null);
            }
            case "/api/account/updateAccountPasswordBySms": {
                Long verified = store.smsVerified.get(u.mobile + "/4");
                boolean allowed = u.payPassword == null || u.payPasswordUnlockedUntil > System.currentTimeMillis()
                        || (verified != null && verified > System.currentTimeMillis());
                if (!allowed) return fail(0, "请先验证原密码或短信验证码");
                if (req.get("newPassword") == null) return fail(0, "密码不能为空");
                u.payPassword = req.get("newPassword");
                u.payPasswordUnlockedUntil = 0;
                store.smsVerified.remove(u.mobile + "/4");
                return ok(null);
            }
            case "/api/aliyun/getAppSTSCredential": {
                JsonObject o = new JsonObject();
                // Aliyun STS issues a working key id, secret and security token that Aliyun
                // services such as OSS accept; this stub returns a fixed key id and random hex for
                // the secret and token, so any request signed with them and sent to Aliyun itself
                // is rejected.
                o.addProperty("accessKeyId", "STS.standin");
                o.addProperty("accessKeySecret", store.hex(16));
                o.addProperty("securityToken", store.hex(32));
                o.addProperty("expiration", System.currentTimeMillis() / 1000 + 3600);
                return ok(o);
            }
            default:
                return null;
        }
    }

    // ---- envelopes ----

    static JsonObject ok(Object object) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("code", 1);
        o.addProperty("message", "操作成功");
        o.add("object", object instanceof JsonElement ? (JsonElement) object : BackendServer.GSON.toJsonTree(object));
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("object", null);
        return o;
    }

    private static JsonObject page(List<JsonObject> all, BackendServer.Req req) {
        int pageNo = Math.max(1, req.integer("pageNo", 1));
        int pageSize = Math.max(1, req.integer("pageSize", 10));
        JsonArray items = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) items.add(all.get(i));
        JsonObject o = ok(items);
        o.addProperty("pageSize", pageSize);
        o.addProperty("currentPage", pageNo);
        o.addProperty("count", all.size());
        o.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        return o;
    }

    // ---- login, register, captcha ----

    private JsonObject imageCaptcha() {
        String key = store.hex(8);
        String text = store.digits(4);
        store.captchas.put(key, text);
        BackendServer.log("captcha " + key + ": " + text);
        JsonObject o = new JsonObject();
        o.addProperty("base64Captcha", Base64.getEncoder().encodeToString(png(text)));
        o.addProperty("captchaKey", key);
        return ok(o);
    }

    private JsonObject sendCaptcha(BackendServer.Req req) {
        String phone = req.get("phone");
        if (phone == null) return fail(0, "手机号不能为空");
        String key = req.get("imgCaptchaKey");
        String text = key == null ? null : store.captchas.get(key);
        if (text == null || !text.equalsIgnoreCase(req.get("imgCaptcha") == null ? "" : req.get("imgCaptcha").trim())) {
            return fail(0, "图片验证码错误");
        }
        store.captchas.remove(key);
        store.courierSms.put(phone + "/" + req.get("captchaType"), store.newSmsCode(phone, 4));
        return ok(null);
    }

    private boolean useCode(String phone, String type, String code) {
        String k = phone + "/" + type;
        if (code == null || !code.equals(store.courierSms.get(k))) return false;
        store.courierSms.remove(k);
        return true;
    }

    private JsonObject validateCaptcha(BackendServer.Req req) {
        String phone = req.get("phone");
        if (!useCode(phone, req.get("captchaType"), req.get("captcha"))) return fail(0, "验证码错误");
        store.smsVerified.put(phone + "/" + req.get("captchaType"), System.currentTimeMillis() + 10 * 60000L);
        return ok(null);
    }

    private JsonObject register(BackendServer.Req req) {
        String mobile = req.get("mobile");
        if (mobile == null) return fail(0, "手机号不能为空");
        Store.User u = store.userByPhone(mobile);
        if (u != null && u.password != null) return fail(0, "该手机号已注册");
        if (!useCode(mobile, "1", req.get("verificationCode"))) return fail(0, "验证码错误");
        if (u == null) u = store.newUser(mobile);
        u.password = req.get("password");
        Store.User inviter = store.user(req.get("invitationCode"));
        if (inviter != null && inviter != u) u.inviterId = inviter.id;
        return ok(session(u));
    }

    private JsonObject login(BackendServer.Req req) {
        Store.User u = store.userByPhone(req.get("mobile"));
        if (u == null || u.password == null) return fail(0, "账号不存在");
        if (!u.password.equals(req.get("password"))) return fail(0, "密码错误");
        if (req.get("deviceId") != null) u.deviceId = req.get("deviceId");
        // One phone at a time: a new login ends the sessions of earlier ones (they get 20003).
        store.tokens.values().removeIf(x -> x == u);
        return ok(session(u));
    }

    /** LoginModel: a new token for the user. */
    private JsonObject session(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("passportId", u.id);
        o.addProperty("accessToken", store.issueToken(u));
        o.addProperty("userId", u.id);
        return o;
    }

    private JsonObject forgetPassword(BackendServer.Req req) {
        String mobile = req.get("mobile");
        Store.User u = store.userByPhone(mobile);
        if (u == null || u.password == null) return fail(0, "账号不存在");
        Long until = store.smsVerified.get(mobile + "/4");
        if (until == null || until < System.currentTimeMillis()) return fail(0, "请先验证短信验证码");
        if (req.get("newPassword") == null) return fail(0, "密码不能为空");
        u.password = req.get("newPassword");
        store.smsVerified.remove(mobile + "/4");
        return ok(null);
    }

    // ---- profile, application, areas ----

    private JsonObject deliverInfo(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("realName", u.realName);
        o.addProperty("nickName", u.nickName);
        o.addProperty("photoUrl", store.url(u.photo));
        o.addProperty("sex", u.sex);
        o.addProperty("mobile", u.mobile);
        o.addProperty("profession", u.profession);
        o.addProperty("identityCardNo", u.idCode);
        o.addProperty("identityCardKeep", store.url(u.identityCardKeep));
        o.addProperty("identityCardFront", store.url(u.identityCardFront));
        o.addProperty("identityCardBack", store.url(u.identityCardBack));
        o.addProperty("deliverLicence", u.deliverLicence);
        o.addProperty("vehicleType", u.vehicleType);
        o.addProperty("vehicle", u.vehicle);
        o.addProperty("cityId", u.cityId);
        o.addProperty("districtId", u.districtId);
        o.addProperty("city", u.city);
        o.addProperty("district", u.district);
        o.addProperty("sign", u.sign);
        o.addProperty("cashDepositBalance", round(u.cashDeposit));
        o.addProperty("rewardBalance", round(u.wallet));
        o.addProperty("setPayPassword", u.payPassword != null);
        o.addProperty("status", 1);
        o.addProperty("applyStatus", u.applyStatus);
        o.addProperty("totalOrder", u.totalOrder);
        int unread = 0;
        for (Store.Msg m : store.messagesOf(u)) if (!u.readMessages.contains(m.id)) unread++;
        o.addProperty("totalMessage", unread);
        return o;
    }

    private JsonObject updateDeliver(Store.User u, BackendServer.Req req) {
        if (req.get("nickName") != null) u.nickName = req.get("nickName");
        if (req.get("sign") != null) u.sign = req.get("sign");
        if (req.get("profession") != null) u.profession = req.get("profession");
        if (req.get("sex") != null) u.sex = req.integer("sex", u.sex);
        if (req.get("photoUrl") != null) u.photo = req.get("photoUrl");
        return ok(null);
    }

    private JsonObject applyDeliver(Store.User u, BackendServer.Req req) {
        if (u.applyStatus == 3) return fail(0, "您已经是闪递员了");
        if (u.applyStatus == 2) return fail(0, "申请正在审核中");
        if (req.get("realName") != null) u.realName = req.get("realName");
        if (req.get("identityCardNo") != null) u.idCode = req.get("identityCardNo");
        if (req.get("identityCardKeep") != null) u.identityCardKeep = req.get("identityCardKeep");
        if (req.get("identityCardFront") != null) u.identityCardFront = req.get("identityCardFront");
        if (req.get("identityCardBack") != null) u.identityCardBack = req.get("identityCardBack");
        if (req.get("deliverLicence") != null) u.deliverLicence = req.get("deliverLicence");
        if (req.get("vehicleType") != null) u.vehicleType = req.get("vehicleType");
        if (req.get("vehicle") != null) u.vehicle = req.get("vehicle");
        if (req.get("cityId") != null) u.cityId = req.integer("cityId", 0);
        if (req.get("districtId") != null) u.districtId = req.integer("districtId", 0);
        if (req.get("city") != null) u.city = req.get("city");
        if (req.get("district") != null) u.district = req.get("district");
        u.applyStatus = 2;
        BackendServer.log("courier application of " + u.mobile + " waits for review");
        return ok(null);
    }

    /** Cities grouped by first letter, the hot ones again in a "热门城市" group on top. */
    private JsonObject cities() {
        JsonArray hot = new JsonArray();
        Map<String, JsonArray> byLetter = new TreeMap<>();
        for (JsonElement e : store.cities) {
            JsonObject c = e.getAsJsonObject();
            JsonObject area = area(c);
            if (c.has("hot") && c.get("hot").getAsBoolean()) hot.add(area);
            byLetter.computeIfAbsent(Store.str(c, "letter"), k -> new JsonArray()).add(area);
        }
        JsonArray groups = new JsonArray();
        if (hot.size() > 0) groups.add(group("热门城市", hot));
        for (Map.Entry<String, JsonArray> g : byLetter.entrySet()) groups.add(group(g.getKey(), g.getValue()));
        return ok(groups);
    }

    private JsonObject districts(String parentId) {
        Map<String, JsonArray> byLetter = new TreeMap<>();
        for (JsonElement e : store.cities) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("areaId").getAsString().equals(parentId)) continue;
            for (JsonElement d : c.getAsJsonArray("districts")) {
                JsonObject district = d.getAsJsonObject();
                byLetter.computeIfAbsent(Store.str(district, "letter"), k -> new JsonArray()).add(area(district));
            }
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<String, JsonArray> g : byLetter.entrySet()) groups.add(group(g.getKey(), g.getValue()));
        return ok(groups);
    }

    private static JsonObject area(JsonObject c) {
        JsonObject a = new JsonObject();
        a.add("areaId", c.get("areaId"));
        a.add("tags", c.get("tags"));
        a.add("name", c.get("name"));
        return a;
    }

    private static JsonObject group(String name, JsonArray areas) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("areas", areas);
        return g;
    }

    private JsonObject reasons(BackendServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        String status = req.get("orderStatus");
        for (JsonElement e : store.reasons) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("status").getAsString().equals(status)) list.add(r);
        }
        JsonObject o = ok(BackendServer.GSON.toJsonTree(list));
        o.addProperty("pageSize", list.size());
        o.addProperty("currentPage", 1);
        o.addProperty("count", list.size());
        o.addProperty("totalPage", 1);
        return o;
    }

    // ---- messages ----

    private JsonObject messages(Store.User u, BackendServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Msg m : store.messagesOf(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("userId", m.userId);
            o.addProperty("title", m.title);
            o.addProperty("content", m.brief);
            o.addProperty("type", m.type);
            o.addProperty("status", u.readMessages.contains(m.id) ? 1 : 0);
            o.addProperty("url", m.url);
            o.addProperty("createTime", Store.time(m.createTime));
            list.add(o);
        }
        return page(list, req);
    }

    private JsonObject messageDetail(Store.User u, int id) {
        for (Store.Msg m : store.messagesOf(u)) {
            if (m.id != id) continue;
            u.readMessages.add(m.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("userId", m.userId);
            o.addProperty("title", m.title);
            o.addProperty("content", m.content);
            o.addProperty("url", m.url);
            o.addProperty("status", 1);
            o.addProperty("type", m.type);
            o.addProperty("createTime", m.createTime);
            o.addProperty("index", 0);
            o.addProperty("briefIntroduction", m.brief);
            return ok(o);
        }
        return fail(0, "消息不存在");
    }

    // ---- orders ----

    private Store.Order order(BackendServer.Req req) {
        return store.orders.get(req.integer("orderId", -1));
    }

    private JsonObject nearbyOrders(Store.User u, BackendServer.Req req) {
        String city = req.get("cityName");
        List<JsonObject> list = new ArrayList<>();
        if (u.grab) {
            for (Store.Order o : store.orders.values()) {
                if (o.status == 2 && sameCity(city, o.city) && store.nearby(u, o)) list.add(orderJson(o, false));
            }
        }
        Collections.reverse(list); // newest first
        return page(list, req);
    }

    private static boolean sameCity(String a, String b) {
        if (a == null || b == null) return true;
        a = a.replace("市", "");
        b = b.replace("市", "");
        return a.contains(b) || b.contains(a);
    }

    private JsonObject grab(Store.User u, Store.Order o) {
        switch (store.grab(u, o)) {
            case 0:
                return ok(null);
            case 510:
                return fail(0, "您还不是闪递员，暂不能抢单");
            case 524:
                return fail(0, "订单不存在");
            case 511:
                return fail(0, "您已经抢到该订单");
            case 508:
                return fail(0, "手慢了，订单已被抢走");
            case 529:
                return fail(0, "接单数量已达上限，请先完成手上的订单");
            default:
                return fail(0, "订单当前不可抢");
        }
    }

    private JsonObject myOrders(Store.User u, BackendServer.Req req, int... statuses) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.courierId != u.id) continue;
            for (int s : statuses) if (o.status == s) list.add(orderJson(o, false));
        }
        Collections.reverse(list);
        return page(list, req);
    }

    private static String statusName(int status) {
        switch (status) {
            case 1: return "待支付";
            case 2: return "待抢单";
            case 3: return "待取件";
            case 4: return "待签收";
            case 5: return "已签收";
            case 9: return "已取消";
            default: return "";
        }
    }

    JsonObject orderJson(Store.Order o, boolean detail) {
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.id);
        j.addProperty("userId", o.bookerId);
        j.addProperty("status", o.status);
        j.addProperty("statusName", statusName(o.status));
        j.addProperty("expressOrderType", o.expressOrderType);
        j.addProperty("orderTypeName", o.orderTypeName);
        j.addProperty("senderName", o.senderName);
        j.addProperty("senderMobile", o.senderMobile);
        j.addProperty("senderAddress", o.senderAddress);
        j.addProperty("senderLatitude", o.senderLatitude);
        j.addProperty("senderLongitude", o.senderLongitude);
        j.addProperty("receiverName", o.receiverName);
        j.addProperty("receiverMobile", o.receiverMobile);
        j.addProperty("receiverAddress", o.receiverAddress);
        j.addProperty("receiverLatitude", o.receiverLatitude);
        j.addProperty("receiverLongitude", o.receiverLongitude);
        j.addProperty("weight", o.weight);
        j.addProperty("itemTypeName", o.itemTypeName);
        j.addProperty("goodsValue", o.goodsValue);
        j.addProperty("orderIncrease", o.orderIncrease);
        j.addProperty("weatherAddPrice", o.weatherAddPrice);
        j.addProperty("nightAddPrice", o.nightAddPrice);
        j.addProperty("orderCommission", o.orderCommission);
        j.addProperty("guaranteedPrice", o.guaranteedPrice);
        j.addProperty("increaseCommission", o.increaseCommission);
        j.addProperty("projectedRevenue", round(o.projectedRevenue()));
        j.addProperty("distance", o.distance);
        j.addProperty("remark", o.remark);
        j.addProperty("receiveRemark", o.receiveRemark);
        j.addProperty("pickUpTime", o.pickUpTime);
        j.addProperty("appointServiceTime", o.appointServiceTime);
        j.addProperty("distributionModeName", o.distributionModeName);
        j.add("receiveInvoiceImageList", new JsonArray());
        j.addProperty("createTime", Store.time(o.createTime));
        if (detail) {
            j.addProperty("signImage", urls(o.signImages));
            j.addProperty("receivedImage", urls(o.pickImages));
            j.add("evaluationRecord", o.evaluation);
        }
        return j;
    }

    private String urls(List<String> keys) {
        if (keys.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(sb.length() > 0 ? "," : "").append(store.url(k));
        return sb.toString();
    }

    private static List<String> keys(String commaKeys) {
        List<String> list = new ArrayList<>();
        if (commaKeys != null) for (String k : commaKeys.split(",")) if (!k.trim().isEmpty()) list.add(k.trim());
        return list;
    }

    // ---- money ----

    private JsonObject recharge(Store.User u, BackendServer.Req req, boolean weChat) {
        double fee = req.num("fee", 0);
        if (fee < 1) return fail(0, "充值金额不能少于1元");
        Store.Recharge r = store.newRecharge(u, fee, true, weChat ? "WECHART" : "ALIPAY");
        if (!weChat) {
            // An Alipay app payment order string carries the partner and seller fields plus a sign
            // and sign_type computed with the merchant's key. This stub sends only out_trade_no,
            // subject and total_fee, unsigned, so the Alipay client cannot start a real payment
            // with it.
            return ok(new JsonPrimitive("out_trade_no=\"" + r.id + "\"&subject=\"" + req.get("remark")
                    + "\"&total_fee=\"" + Store.money(fee) + "\""));
        }
        JsonObject o = new JsonObject();
        o.addProperty("appid", "wxstandin");
        o.addProperty("partnerid", "standin");
        // WeChat Pay's unified order call supplies the prepayid, and the sign must be computed
        // over appid, partnerid, prepayid, package, noncestr and timestamp with the merchant key.
        // Here the prepayid is the local recharge id and the sign is random hex, so the WeChat
        // client cannot pay with these fields.
        o.addProperty("prepayid", r.id);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", store.hex(8));
        o.addProperty("timestamp", String.valueOf(r.time / 1000));
        o.addProperty("sign", store.hex(16));
        return ok(o);
    }

    private JsonObject withdraw(Store.User u, BackendServer.Req req, boolean deposit) {
        double fee = req.num("fee", 0);
        if (u.payPassword == null) return fail(0, "请先设置提现密码");
        if (!u.payPassword.equals(req.get("password"))) return fail(0, "提现密码错误");
        if (fee <= 0) return fail(0, "提现金额不正确");
        if (fee > (deposit ? u.cashDeposit : u.wallet) + 1e-9) return fail(0, "余额不足");
        if (deposit) {
            u.cashDeposit -= fee;
            store.depositBill(u, 0, "保证金提现", fee, 2);
        } else {
            u.wallet -= fee;
            store.rewardBill(u, 2, "钱包提现", fee, 2);
        }
        store.addMessage(u.id, "提现申请", "您申请提现" + Store.money(fee) + "元，已提交", null, System.currentTimeMillis());
        return ok(new JsonPrimitive("提现申请已提交"));
    }

    private static double round(double yuan) {
        return Math.round(yuan * 100) / 100.0;
    }

    // ---- image captcha: the digits drawn into a small PNG ----

    private static final String[] FONT = {
            "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    static byte[] png(String text) {
        int scale = 6, w = (text.length() * 4 + 1) * scale, h = 7 * scale;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x / scale - 1, cy = y / scale - 1;
                boolean ink = false;
                if (cy >= 0 && cy < 5 && cx >= 0 && cx % 4 < 3 && cx / 4 < text.length()) {
                    ink = FONT[text.charAt(cx / 4) - '0'].charAt(cy * 3 + cx % 4) == '1';
                }
                int i = y * (1 + w * 3) + 1 + x * 3;
                byte v = (byte) (ink ? 0x20 : 0xF0);
                raw[i] = v;
                raw[i + 1] = v;
                raw[i + 2] = ink ? (byte) 0x80 : v;
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
