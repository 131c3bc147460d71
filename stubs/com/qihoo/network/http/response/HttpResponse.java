/*
 * Replacement for the outside network helper library's response: errorCode is 0 on success.
 */
package com.qihoo.network.http.response;

public class HttpResponse {
    public String body;
    public int errorCode;
    public String errorMessage;
    public Exception exception;
    /** What was requested. */
    public String detail;
}
