/*
 * Persists the last location, a chosen city and a per-user boolean flag in a single private
 * SharedPreferences file named "dev_url". Writes use apply(), so a read right after a save already
 * sees the new value.
 */
package com.syterio.cityexpress.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.syterio.cityexpress.AppApplication;
import com.syterio.cityexpress.api.ApiUrls;
import com.syterio.cityexpress.model.UserSession;

public class PrefsStore implements ApiUrls {

    public static void saveLocation(double lat, double lng) {

        // Uses the top activity from AppApplication rather than a passed context, so the location
        // is dropped silently when no activity is on top.
        Activity activity = AppApplication.getInstance().getTopActivity();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
            // Coordinates are stored as strings, and getSavedLocation returns empty strings when
            // nothing was saved, so callers must check before parsing.
            prefs.edit().putString("mlat", String.valueOf(lat)).putString("mlng", String.valueOf(lng)).apply();
        }
    }

    public static Pair<String, String> getSavedLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
        return Pair.create(prefs.getString("mlat", ""), prefs.getString("mlng", ""));
    }

    public static boolean isEnabledForCurrentUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
        // Keyed by the user id as a string, so each user has a separate flag; a user never set
        // reads as true.
        return prefs.getBoolean(String.valueOf(UserSession.getUserId()), true);
    }

    public static void setEnabledForCurrentUser(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(String.valueOf(UserSession.getUserId()), enabled).apply();
    }

    public static String getSavedCity(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
        // null, not an empty string, means no city has been saved.
        return prefs.getString("city", null);
    }

    public static void saveCity(Context context, String city) {
        SharedPreferences prefs = context.getSharedPreferences("dev_url", Context.MODE_PRIVATE);
        prefs.edit().putString("city", city).apply();
    }
}
