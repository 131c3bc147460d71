/*
 * Stand-in for the host SDK (the host program that loads the plug-in is not rebuilt):
 * it keeps and logs the last pay result that a plug-in hands on.
 */
package com.ym.sdk;

import android.util.Log;

public class YMSDK {
    private static final String TAG = "YMSDK";
    private static YMSDK instance;

    private int lastCode;
    private String lastMessage;

    public static YMSDK getInstance() {
        if (instance == null) {
            instance = new YMSDK();
        }
        return instance;
    }

    public void onResult(int code, String msg) {
        lastCode = code;
        lastMessage = msg;
        Log.d(TAG, "onResult code=" + code + ", msg=" + msg);
    }

    public int getLastCode() {
        return lastCode;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
