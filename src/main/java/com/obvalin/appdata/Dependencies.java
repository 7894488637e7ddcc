/*
 * Static helpers that keep session values in Prefs (access token, device token, fleet id, login
 * data, filters) and report device and app facts from Build, TelephonyManager and PackageManager.
 * They also hold one process-wide Bundle. Saved strings come back through the matching getters
 * under the same keys: the token getters fall back to an empty string and getFleetId to null.
 * getFleetInfo works only after saveLoginData has stored login data.
 */
package com.obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An utility class
 *
 */
public class Dependencies {

    public static final int ANDROID = 0x01ea;
    private static final int STORE_VERSION = 218;
    private static final String STORE_VERSION_NAME = "2.1.8";
    /**
     * Static, so it is shared by every caller in the process; it stays null until setFuguBundle is
     * called.
     */
    private static Bundle fuguBundle;

    /**
     * To fetch the access token from preferences
     */
    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    /**
     * To fetch the device token from preferences
     */
    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    /**
     * @return device name
     */
    public static String getDeviceName() {
        // Concatenating with "" turns a null manufacturer into the text "null" before
        // capitalising, so capitaliseWords never receives null.
        return Utils.capitaliseWords("" + Build.MANUFACTURER) + " " + Build.MODEL;
    }

    /**
     * @return the operating system version
     */
    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the device Id
     */
    public static String getDeviceId(Activity activity) {
        // Without READ_PHONE_STATE a fixed placeholder text is returned instead of an id, so
        // callers get a non-null string from both branches.
        if (AppManager.getInstance()
                      .isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr =
                    (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return mTelephonyMgr.getDeviceId();
        } else {
            return "Permission not granted";
        }

    }

    /**
     * Utility method to get application's version code defined in manifest.
     * In case of failure {@code #STORE_VERSION} is returned.
     */
    public static long getAppVersionCode(Context context) {
        long appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int versionCode is widened to long.
            appVersion = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = STORE_VERSION;
        }
        return appVersion;
    }

    /**
     * Utility method to get application's version name defined in manifest.
     * In case of failure {@code #STORE_VERSION_NAME} is returned.
     */
    public static String getAppVersionName(Context context) {
        String appVersion;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = STORE_VERSION_NAME;
        }
        return appVersion;
    }

    /**
     * Returns the country's display name rather than a code; for example, a device configuration
     * of Locale.US with an English default locale yields "United States".
     */
    public static String getCountryCode(Context context) {
        return context.getApplicationContext().getResources().getConfiguration().locale
                .getDisplayCountry(Locale.getDefault());
    }


    public static long getTimeZoneInMinutes() {
        TimeZone tz = TimeZone.getDefault();

        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset is taken for the current instant, so any daylight-saving shift in effect now
        // is included.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        // Integer division truncates toward zero: UTC+5:30 gives 19800000 / 60000 = 330, and UTC-5
        // gives -18000000 / 60000 = -300.
        return offsetInMillis / (60 * 1000);
    }

    public static void saveAccessToken(Context context, String accesstoken) {
        Prefs.with(context).save("obvalin_access_token", accesstoken);
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static FleetInfo getFleetInfo(Context context) {

        // Short-circuiting skips the lookup when context is null or nothing is stored, and returns
        // null in those cases. Otherwise the stored login data is read a second time and element 0
        // of its fleet info is returned.
        return (context != null && getLoginData(context) != null) ? getLoginData(context).getFleetInfo().get
                (0)
                : null;
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("fleet_id", fleetId);
    }


    public static String getFleetId(Context context) {
        // The null default lets callers tell a fleet id that was never saved from one that was.
        return Prefs.with(context).getString("fleet_id",
                null);
    }

    public static void saveLoginData(Context context, LoginData loginData) {
        Prefs.with(context).save("login_data", loginData);

    }

    public static LoginData getLoginData(Context context) {
        return Prefs.with(context).getObject("login_data", LoginData.class);
    }


    public static void setFuguBundle(Bundle fuguBundle) {
        Dependencies.fuguBundle = fuguBundle;
    }

    public static Bundle getFuguBundle() {
        return fuguBundle;
    }

    public static Filters getFilters(Context context) {
        return Prefs.with(context).getObject("filters", Filters.class);
    }

    public static void saveFilters(Context context, Filters filters) {
        Prefs.with(context).save("filters", filters);
        // filters must be non-null, because its keyword is read for this log line after the save.
        Log.e("Filters", "filters keyword :: " + filters.getKeyword());
    }

}
