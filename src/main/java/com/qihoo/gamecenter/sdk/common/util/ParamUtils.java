/*
 * Gathers values that requests carry: the app key and sign key from manifest meta-data, and the
 * device's ANDROID_ID, package and version. It also reads telephony and Wi-Fi details, each of
 * which becomes null when a permission is refused. buildSignedQuery appends an MD5 sign computed
 * over the encoded query plus the sign key. handleError reports a server error to the log and,
 * optionally, on screen.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.Map;

/**
 * The game's keys, the device's details and the signing of request parameters.
 */
public class ParamUtils {
    private static final String TAG = "ParamUtils";

    public static String getAppKey(Context context) {
        return AppInfo.getMetaData(context, "gamecenter_app_key");
    }

    public static String getSignKey(Context context) {
        return AppInfo.getMetaData(context, "gamecenter_sign_key");
    }

    /** The query of params, then "sign", the MD5 of that query followed by signKey. */
    public static String buildSignedQuery(Map<String, String> params, String signKey) {
        String query = HttpClient.toQuery(params);
        // The sign covers the query exactly as encoded and in the map's order. With {b=2, a=1} and
        // key k, the hashed text is "b=2&a=1k", so reordering the map changes the sign.
        return query + "&sign=" + DigestHelper.digest(query + signKey);
    }

    public static String getDeviceInfo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The game's package name and version name. */
    public static String getAppExtInfo(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Gives, for example, "com.game|1.2"; a missing versionName shows as "null".
            return context.getPackageName() + "|" + version;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** null where the permission is missing, as for the MAC address and phone number. */
    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Logs a server's error, and shows it when toast is set. */
    public static void handleError(Context context, int code, String msg, boolean toast) {
        Log2.warn(TAG, "error ", code, ": ", msg);
        if (toast) {
            // Toast.makeText needs a thread with a Looper, so with toast set this must be called
            // on the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
