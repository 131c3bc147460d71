/*
 * Reads values the game declares as meta-data on its manifest's application. Every lookup goes
 * through getMetaData, which returns null instead of throwing when the package or the value is
 * missing.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's ids, from the meta-data of its manifest's application.
 */
public class AppInfo {

    public static String getAppId(Context context) {
        return getMetaData(context, "gamecenter_app_id");
    }

    /** The value of the meta-data name, or null when it is missing. */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(name) : null;
            // Non-string meta-data is turned into text, so an integer 7 comes back as "7".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
