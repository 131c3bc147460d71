package com.qihoo.network.http.response;

/**
 * Replacement for the outside network helper library's callback.
 */
public interface HttpCallback {
    void onResponse(HttpResponse response);
}
