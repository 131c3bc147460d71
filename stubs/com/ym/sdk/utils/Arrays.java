/*
 * Stand-in for the host SDK's array helper (the host program that loads the plug-in is not rebuilt).
 */
package com.ym.sdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
