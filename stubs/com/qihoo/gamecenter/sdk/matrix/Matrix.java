/*
 * Stand-in for the game-center SDK's entry point (its sign-in and billing service and screens are not
 * rebuilt; nothing is shown). It keeps the open screen, and the player's answer to it is given by
 * answer(data); a tap on "login" (257) or "switch account" (258) by tap(code).
 * It never answers a payment by itself.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.UserAccount;
import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.TokenManager;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import org.json.JSONObject;

public class Matrix {
    private static final int FUNCTION_AUTO_LOGIN = 2091;

    private static Activity activity;
    private static CPCallBackMgr.MatrixCallBack cpCallback;
    private static Intent openScreen;
    private static IDispatcherCallback openCallback;
    private static HashMap lastEvent;

    public static void setActivity(Activity act, CPCallBackMgr.MatrixCallBack callback, boolean debug) {
        activity = act;
        cpCallback = callback;
        callback.execute(act, FUNCTION_AUTO_LOGIN, null);
    }

    public static void tap(int functionCode) {
        cpCallback.execute(activity, functionCode, null);
    }

    public static void execute(Activity act, Intent intent, IDispatcherCallback callback) {
        invokeActivity(act, intent, callback);
    }

    public static void invokeActivity(Activity act, Intent intent, IDispatcherCallback callback) {
        act.startActivity(intent);
        openScreen = intent;
        openCallback = callback;
    }

    public static Intent getOpenScreen() {
        return openScreen;
    }

    /** The player's answer to the open screen, which is then closed. */
    public static void answer(String data) {
        IDispatcherCallback callback = openCallback;
        int functionCode = openScreen.getIntExtra("function_code", 0);
        openScreen = null;
        openCallback = null;
        if (functionCode == 257 || functionCode == 258) {
            keepAccount(data);
        }
        callback.onFinished(data);
    }

    private static void keepAccount(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject account = json.optJSONObject("data");
            if (json.optInt("errno", -1) == 0 && account != null) {
                TokenManager.setAccessToken(account.optString("access_token", null));
                UserAccount.setCookies(account.optString("q", null), account.optString("t", null));
            }
        } catch (Exception e) {
            // not a sign-in: nothing to keep
        }
    }

    public static void statEventInfo(Context context, HashMap info) {
        lastEvent = info;
    }

    public static HashMap getLastEvent() {
        return lastEvent;
    }

    public static String getAppKey(Context context) {
        return ParamUtils.getAppKey(context);
    }

    public static void destroy(Activity act) {
        activity = null;
        openScreen = null;
        openCallback = null;
        cpCallback = null;
    }
}
