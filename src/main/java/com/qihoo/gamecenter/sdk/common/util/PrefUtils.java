/*
 * Writes single values into the private "gamecenter_sdk" preferences file. apply updates the
 * in-memory copy at once and saves to disk in the background, so a read right after put already
 * sees the new value.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * The SDK's stored settings.
 */
public class PrefUtils {
    public static final String PREFS_NAME = "gamecenter_sdk";

    public static void put(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
