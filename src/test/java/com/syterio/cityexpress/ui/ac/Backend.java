package com.syterio.cityexpress.ui.ac;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.AppRun;
import com.syterio.cityexpress.utils.HttpUtil;
import com.syterio.cityexpress.utils.MD5Util;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What other people do meanwhile, sent the way the sender screens send it (utils.HttpUtil, signed
 * parameters) to the backend stand-in: a courier registers, applies and works an order.
 */
final class Backend {
    private Backend() {
    }

    /** POSTs path with name/value pairs (a File value goes as a file part); the JSON answer. */
    static JSONObject post(String path, Object... nameValues) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            if (!(nameValues[i + 1] instanceof File)) map.put((String) nameValues[i], (String) nameValues[i + 1]);
        }
        RequestParams params = HttpUtil.getRequestParamsSign(map);
        for (int i = 0; i < nameValues.length; i += 2) {
            if (nameValues[i + 1] instanceof File) params.addBodyParameter((String) nameValues[i], (File) nameValues[i + 1]);
        }
        final String[] answer = new String[1];
        HttpUtil.post("http://api.example:6161" + path, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                answer[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                answer[0] = "{\"state\":-1}";
            }
        });
        assertTrue(AppRun.waitFor(() -> answer[0] != null));
        try {
            return new JSONObject(answer[0]);
        } catch (Exception e) {
            throw new AssertionError(answer[0], e);
        }
    }

    /** A courier: registered, application approved; returns {accountId, accessToken}. */
    static String[] courier(String phone) {
        post("/sms/getVerificationCode", "phone", phone);
        String code = AppRun.server().lastSmsCode(phone);
        JSONObject user = post("/Arrive/accountController/registerUser", "mobile", phone, "captcha", code,
                "nickName", "快递员" + phone.substring(7), "trueName", "王" + phone.substring(7),
                "password", MD5Util.MD5(Sender.PASSWORD));
        String id = user.optJSONObject("response_data_key").optString("id");
        File photo = photo();
        JSONObject applied = post("/Arrive/accountController/personalRegisterDriver",
                "driverJsonString", "{\"driverName\":\"王" + phone.substring(7) + "\",\"account\":{\"id\":\"" + id + "\"}}",
                "idCode", "11010519491231002X", "personalImg", photo, "personalFrontImg", photo, "personalContrarytImg", photo);
        assertEquals(0, applied.optInt("state"));
        assertTrue(AppRun.server().reviewApplication(phone, true));
        return new String[]{id, user.optString("access_token")};
    }

    /**
     * The courier part's own sign-up of a phone (AddUsActivity's calls: image captcha, SMS code,
     * regPassport through net.HttpRequest), which leaves the courier logged in there (UserSession).
     */
    static void courierPartSession(String phone) {
        JSONObject captcha = courierCall(com.syterio.cityexpress.api.ApiUrls.captchaImageUrl).optJSONObject("object");
        String key = captcha.optString("captchaKey");
        courierCall(com.syterio.cityexpress.api.ApiUrls.sendCaptchaUrl, "phone", phone, "imgCaptchaKey", key,
                "imgCaptcha", AppRun.server().captchaText(key), "captchaType", "1");
        JSONObject login = courierCall(com.syterio.cityexpress.api.ApiUrls.regPassportUrl, "mobile", phone,
                "password", com.syterio.cityexpress.util.PasswordEncryptor.encrypt(Sender.PASSWORD),
                "verificationCode", AppRun.server().lastSmsCode(phone), "captchaType", "1", "appId", "2").optJSONObject("object");
        com.syterio.cityexpress.model.UserSession.saveLogin(login.optInt("userId"), login.optString("accessToken"),
                login.optInt("passportId"), phone);
    }

    /** A courier-part request through net.HttpRequest (with the UserSession headers); the JSON answer. */
    static JSONObject courierCall(String url, String... nameValues) {
        java.util.Map<String, String> map = new TreeMap<>();
        for (int i = 0; i < nameValues.length; i += 2) map.put(nameValues[i], nameValues[i + 1]);
        java.util.concurrent.CompletableFuture<String> answer = new java.util.concurrent.CompletableFuture<>();
        com.syterio.cityexpress.net.HttpRequest.getWithParams(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                answer.complete(response.body().string());
            }
        });
        try {
            return new JSONObject(answer.get(10, java.util.concurrent.TimeUnit.SECONDS));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG file as a camera leaves it. */
    static File photo() {
        try {
            File f = File.createTempFile("photo", ".jpg");
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "jpg", f);
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The id of the newest order of the logged-in sender (getMyOrders, all). */
    static String newestOrder() {
        com.syterio.cityexpress.bean.User u = com.syterio.cityexpress.app.UserManager.getUserInfo();
        return post("/Arrive/orderController/getMyOrders", "accountId", u.getAccount().getId(), "accessToken", u.getToken(),
                "pageIndex", "1", "status", "ORDER_REQUESTED").optJSONArray("response_data_key").optJSONObject(0).optString("id");
    }

    /** The courier picks the order up (two photos), then signs it with the code the receiver got. */
    static void pickUpAndSign(String[] courier, String orderId, String receiverTel) {
        File p = photo();
        assertEquals(0, post("/Arrive/orderController/grabOrder", "accountId", courier[0], "accessToken", courier[1],
                "orderId", orderId).optInt("state"));
        assertEquals(0, post("/Arrive/orderController/uploadOrderImage", "orderId", orderId, "accessToken", courier[1],
                "imageUrl_1", p, "imageUrl_2", p).optInt("state"));
        if (receiverTel != null) {
            assertEquals(0, post("/Arrive/orderController/affirmOrder", "orderId", orderId, "accessToken", courier[1],
                    "captcha", AppRun.server().lastSmsCode(receiverTel), "imageUrl_1", p, "imageUrl_2", p).optInt("state"));
        }
    }

    /** The order as the server now gives it to its booker or courier (getOrder). */
    static JSONObject order(String token, String orderId) {
        return post("/Arrive/orderController/getOrder", "orderId", orderId, "accessToken", token).optJSONObject("response_data_key");
    }
}
