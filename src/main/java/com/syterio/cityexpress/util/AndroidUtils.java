/*
 * Static helpers for activity lifecycle checks, display sizes and dp/px conversion, the soft
 * keyboard, blank-string tests and device facts such as version code, device id and a device type
 * code. DENSITY is the only shared state, and it is read once from the system resources.
 * getDeviceType builds on hasNoTelephony and isLargeScreen, while the other methods each read the
 * Android service they need from the given context.
 */
package com.syterio.cityexpress.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syterio.cityexpress.activity.BaseActivity;

/**
 * A helper class providing methods and constants common to other classes in the app.
 **/

public class AndroidUtils {

    /**
     * Read once at class load from system resources rather than any context, so scaleByDensity
     * keeps this value even if an activity's display metrics differ.
     */
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * A null activity counts as destroyed. From API 17, isDestroyed() decides. Before that, a
     * BaseActivity answers through isDestroyedCompat(), and any other activity is treated as not destroyed.
     */
    public static final boolean isActivityDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed();
        } else {
            if (activity instanceof BaseActivity) {
                return ((BaseActivity) activity).isDestroyedCompat();
            } else {
                return false;
            }
        }
    }

    public static int getScreenWidth(final Context context) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Null, empty and whitespace-only text all count as blank, because trim() strips leading and
     * trailing characters up to U+0020, so "  " is blank and " a " is not.
     */
    public static boolean isBlank(final String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    public static boolean isNotBlank(final String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim());
    }

    public static int dpToPx(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive input to nearest: 16 dp at density 2.625
        // gives 42.0 + 0.5, cast to 42.
        return (int)(dp * scale + 0.5f);
    }

    public static int pxToDp(final Context context, final float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px / scale + 0.5f);
    }

    public static int toScaledPx(final float sp) {
        final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The value is scaled by dpi over a fixed constant, then divided by density: at densityDpi
        // 480 and density 3.0, 20 sp gives 9600 / 325.61227 ≈ 29.48, then 9.83, rounded to 10.
        final float pixels = sp * dm.densityDpi / 325.61227f;
        final float dp = pixels / dm.density;
        return Math.round(dp);
    }

    public static void showKeyboard(final Context context, final View view) {
        try {
            final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus and the show request run 350 ms later on the view's queue, with focus
            // requested first so the keyboard has a focused target; the catch covers only getting
            // the service and posting, not errors inside run().
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    imm.showSoftInput(view, 0);
                }
            }, 350);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(final Context context, final IBinder windowToken) {
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static int scaleByDensity(final int value) {
        int result;
        if (value < 0) {
            // Negating, rounding and negating back keeps rounding symmetric: with DENSITY 1.5, -5
            // gives -(int)(7.5 + 0.5) = -8, mirroring 5 → 8, where casting -7.5 + 0.5 directly
            // would give -7.
            result = -(int)(-value * DENSITY + 0.5f);
        } else {
            result = (int)(value * DENSITY + 0.5f);
        }
        return result;
    }

    public static int getAppVersionCode(final Context context) {
        // Stays 0 when the app's own package cannot be found, so callers get 0 instead of an
        // exception.
        int appVersion = 0;
        final PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }


    public static String getDeviceId(final Context ctx) {
        // Stays null when there is no telephony service or when getDeviceId throws
        // SecurityException for a missing phone-state permission.
        String deviceId = null;
        final TelephonyManager telMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            try {
                deviceId = telMgr.getDeviceId();
            } catch (final SecurityException e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }


    public static boolean hasNoTelephony(final Activity activity) {
        final TelephonyManager telMgr = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        final int phoneType = telMgr.getPhoneType(); 
        return phoneType == TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isLargeScreen(final Context activity) {
        // Masks out the size bits; since the size constants ascend from small to xlarge, both
        // large and xlarge return true.
        return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDeviceType(final Context ctx) {
        // Result is 1 or 2. Only an Activity is checked for telephony, and no telephony gives 2
        // whatever the screen size, so a phone-less small-screen device gives 2 from an activity
        // but 1 from its application context.
        int deviceType = 1;
        if (ctx instanceof Activity) {
            final Activity activity = (Activity)ctx;
            if (AndroidUtils.hasNoTelephony(activity)) {
                deviceType = 2;
            } else if (!AndroidUtils.isLargeScreen(ctx)) {
                deviceType = 1;
            } else {
                deviceType = 2;
            }
        } else if (!AndroidUtils.isLargeScreen(ctx)) {
            deviceType = 1;
        } else {
            deviceType = 2;
        }
        return deviceType;
    }

    /**
     * Acts at once with no focus request or delay, unlike showKeyboard; hiding uses the EditText's
     * own window token, which is null while the view is not attached.
     */
    public static void setKeyboardVisible(Context context, EditText editText, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
