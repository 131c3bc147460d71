/*
 * Runs one GET on an AsyncTask. The background step requests the user API with the token appended
 * to its url and parses the body into a QihooUserInfo. onPostExecute then passes the result to the
 * listener on the main thread.
 */
package com.ym.sdk.qihoo.demosp.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.support.utils.Log2;
import com.ym.sdk.qihoo.QihooSDK;

import org.json.JSONObject;

/**
 * Fetches the signed-in player from the user API with the login's access token.
 */
public class QihooUserInfoTask {

    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    /** listener gets the player, or null when the request or its answer fails, on the main thread. */
    public void doRequest(final Context context, final String accessToken, String appKey,
                          final QihooUserInfoListener listener) {
        new AsyncTask<Void, Void, QihooUserInfo>() {
            @Override
            protected QihooUserInfo doInBackground(Void... voids) {
                // The token is appended as is, without URL encoding. HttpClient.get turns a failed
                // request into a null body.
                String body = HttpClient.getInstance(context).get(QihooSDK.APP_SERVER_URL_GET_USER + accessToken, null);
                try {
                    // Any JSON object yields a QihooUserInfo, even one without an id, so the
                    // listener has to check isValid. Malformed JSON lands in the catch and gives
                    // null.
                    return body != null ? new QihooUserInfo(new JSONObject(body)) : null;
                } catch (Exception e) {
                    Log2.error("QihooUserInfoTask", "user answer ", body, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(QihooUserInfo userInfo) {
                listener.onGotUserInfo(userInfo);
            }
        }.execute();
    }
}
