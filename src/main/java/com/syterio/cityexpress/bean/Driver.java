/*
 * Courier profile as returned by the server. get() fetches the logged-in user's profile
 * asynchronously with the access token and account id. When the reply has state 0, get() stores
 * the parsed Driver in UserManager. Any other reply leaves the stored Driver unchanged. Callers
 * therefore read UserManager.getDriver() only after the request has had time to finish.
 */
package com.syterio.cityexpress.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syterio.cityexpress.app.UserManager;
import com.syterio.cityexpress.utils.HttpUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 快递人资料
 */
public class Driver implements Serializable {
    private Account account;
    private String address;
    private String driverName;
    private String companyName;
    private String contactTel;
    private String vehicle;
    /**
     * Has a getter but no setter, so it is filled only from JSON.
     */
    private String headImg;
    /**
     * 接单时间段，格式 HH:mm-HH:mm
     */
    private String time;
    /**
     * 邀请人
     */
    private Driver dirver;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getTime() {
        return time;
    }

    public void setDirver(Driver dirver) {
        this.dirver = dirver;
    }

    /**
     * 从服务器获取当前登录用户的快递人资料，保存到 UserManager
     */
    public static void get(Context context) {
        // Must be called only when logged in, because getAccount() is dereferenced without a
        // check.
        User user = UserManager.getUserInfo();
        // TreeMap keeps the parameters sorted by key before HttpUtil turns them into request
        // params.
        Map<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put("accessToken", user.getToken());
        paramsMap.put("accountId", user.getAccount().getId());
        RequestParams requestParams = HttpUtil.getRequestParams(paramsMap);
        HttpUtil.get("http://server.example:6161/Arrive/driver/getDriver", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only state 0 replaces the stored Driver. The Driver object is parsed from
                    // the string under response_data_key.
                    if (jsonObject.getInt("state") == 0) {
                        UserManager.setDriver(new Gson().fromJson(jsonObject.getString("response_data_key"), Driver.class));
                    }
                } catch (Exception e) {
                    // A malformed reply is logged and otherwise ignored, so the previous Driver
                    // stays.
                    e.printStackTrace();
                }
            }

            // Network failures are ignored as well, so UserManager keeps whatever Driver it had
            // before.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
