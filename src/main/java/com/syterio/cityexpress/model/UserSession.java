/*
 * Keeps the login session and user identity in the application's default SharedPreferences and
 * exposes them through static getters and setters. saveLogin wipes the store and writes the new
 * account, while logout wipes it but keeps the mobile number and clientid. Every method opens the
 * same preferences, so a value written anywhere is seen by the next read. getRequestParams bundles
 * these values with device and app details into a string map of request parameters, and
 * getNickName supplies the display name that LocationUploader attaches to uploads.
 */
package com.syterio.cityexpress.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.api.VersionInfo;
import com.syterio.cityexpress.util.AndroidUtils;
import com.syterio.cityexpress.util.NetworkUtils;

import java.util.Map;

public class UserSession implements VersionInfo {


    public static void saveLogin(int userId, String accessToken, int passportId, String mobile) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        // 清空前保留之前的clientId，之后再写回
        String clientId = prefs.getString("clientid", null);
        // commit is synchronous, so the wipe is finished before the new values are written. The
        // clear also deletes per-user names saved by saveUserNames, so getNickName returns the
        // bare user id until saveUserNames runs again.
        prefs.edit().clear().commit();
        prefs.edit()
                .putInt("userId", userId)
                .putString("accessToken", accessToken)
                .putInt("passportId", passportId)
                .putString("mobile", mobile)
                .putString("clientid", clientId)
                .putBoolean("LoggedIn", true)
                .commit();
    }

    /**
     * Clears everything except mobile and, as in saveLogin, clientid. LoggedIn reads false
     * afterwards.
     */
    public static void logout() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        // Read before the clear because clear removes them too; passing null back to putString
        // removes the key, so a missing value stays missing.
        final String mobile = prefs.getString("mobile", null);
        final String clientId = prefs.getString("clientid", null);
        prefs.edit().clear().commit();
        // apply writes to disk asynchronously, although reads in memory see the values at once.
        prefs.edit().putString("mobile", mobile).putString("clientid", clientId).apply();
    }

    /**
     * 获取登录的环境信息
     */
    public static Map<String, String> getRequestParams() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        Map<String, String> map = new ArrayMap<>();
        // 0 is the "absent" default, so ids are sent only when positive; getPassportId and
        // getUserId return the same default.
        final int passportId = prefs.getInt("passportId", 0);
        if (passportId > 0) {
            map.put("passportId", String.valueOf(passportId));
        }
        final int userId = prefs.getInt("userId", 0);
        if (userId > 0) {
            map.put("userId", String.valueOf(userId));
        }
        final String ip = NetworkUtils.getLocalIpAddress();
        if (ip != null) {
            map.put("clientIp", ip);
        }
        final String accessToken = prefs.getString("accessToken", null);
        if (accessToken != null) {
            map.put("accessToken", accessToken);
        }
        // platform and appId are fixed strings, and release is inherited from VersionInfo.
        map.put("userAgent", String.valueOf(getUserAgent()));
        map.put("platform", String.valueOf(1));
        map.put("platformVersion", release);
        map.put("appId", String.valueOf(2));
        // The stored clientid is sent under the name deviceId and is left out when none was saved.
        String deviceId = prefs.getString("clientid", null);
        if (deviceId != null) {
            map.put("deviceId", deviceId);
        }
        map.put("version", String.valueOf(getVersionCode()));
        return map;
    }


    public static int getPassportId() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        return prefs.getInt("passportId", 0);
    }

    public static int getUserId() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        return prefs.getInt("userId", 0);
    }

    public static boolean isLoggedIn() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        return prefs.getBoolean("LoggedIn", false);
    }

    public static String getNickName() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        String nickName = null;
        // -1 marks a missing userId, so a logged-out session yields null here, unlike getUserId,
        // which defaults to 0.
        final int userId = prefs.getInt("userId", -1);

        if (userId == -1)
            return nickName;

        // Falls back from nickName to realName and then to the id itself; for example, userId 42
        // with no names stored gives "42".
        nickName =
                prefs.getString(userId + "_nickName", null);

        if (nickName == null) {
            nickName =
                    prefs.getString(userId + "_realName", null);
        }

        if (nickName == null) {
            nickName = String.valueOf(userId);
        }

        return nickName;
    }

    public static void saveUserNames(int userId, String nickName, String realName) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());

        // Names are keyed by user id, so several accounts' names can coexist until the next
        // saveLogin or logout clears them; a null name removes its key.
        prefs.edit().putString(userId + "_nickName", nickName).putString(userId + "_realName", realName).apply();
    }


    public static String getMobile() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        return prefs.getString("mobile", null);
    }

    public static String getClientId() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());
        return prefs.getString("clientid", null);
    }

    public static void saveClientId(String clientId) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(AppApplication.getInstance());

        // Survives saveLogin and logout, both of which write clientid back after clearing.
        prefs.edit().putString("clientid", clientId).apply();
    }

    public static int getVersionCode() {
        return AndroidUtils.getAppVersionCode(AppApplication.getInstance());
    }

    public static int getUserAgent() {
        return AndroidUtils.getDeviceType(AppApplication.getInstance());
    }
}
