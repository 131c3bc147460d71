/*
 * Replacement for the outside network helper library's callback.
 */
package com.qihoo.network.http.response;

public interface HttpCallback {
    void onResponse(HttpResponse response);
}
