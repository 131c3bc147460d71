/*
 * Replacement for the outside network helper library: the request goes through the project's
 * HttpClient off the main thread, and the callback gets the response on the main thread.
 */
package com.qihoo.network;

import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.network.http.response.HttpCallback;
import com.qihoo.network.http.response.HttpResponse;

import java.io.IOException;
import java.util.Map;

public class HttpHelper {

    /** A form POST of params, or a GET when they are null. */
    public static void sendRequest(final String url, final Map<String, String> headers, final Map params,
                                   final HttpCallback callback) {
        new AsyncTask<Void, Void, HttpResponse>() {
            @Override
            protected HttpResponse doInBackground(Void... voids) {
                HttpResponse response = new HttpResponse();
                response.detail = url + (params != null ? " " + params : "");
                try {
                    response.body = HttpClient.request(url, headers, (Map<String, String>) params, null);
                } catch (IOException e) {
                    response.errorCode = -1;
                    response.errorMessage = e.toString();
                    response.exception = e;
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse response) {
                callback.onResponse(response);
            }
        }.execute();
    }
}
