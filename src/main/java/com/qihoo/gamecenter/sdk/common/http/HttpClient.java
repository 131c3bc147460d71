/*
 * Performs blocking HTTP GETs and form POSTs over HttpURLConnection. get and post call request,
 * which decodes the bytes that fetch returns. fetch first swaps in the "sdk.server" base when it
 * is set, then applies the headers and writes the UTF-8 form if there is one; any status of 400 or
 * more becomes an IOException. The instance methods log every IOException and return null, while
 * the static ones let it propagate. toQuery is also used by the signing code, so its encoding
 * decides what gets hashed.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP requests of the SDK. The system property "sdk.server" (e.g. http://127.0.0.1:8080), when set,
 * takes every request in place of the url's own server, path and query kept.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase can block for
     * up to 15 s.
     */
    private static final int TIMEOUT = 15000;

    private static HttpClient instance;

    /**
     * The context is ignored. One instance is created lazily and reused, and it keeps no
     * per-request state.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** The body of a GET, or null when it fails. */
    public String get(String url, String charset) {
        try {
            return request(url, null, null, charset);
        } catch (IOException e) {
            Log2.error(TAG, "get ", url, e);
            return null;
        }
    }

    /** The body of a form POST, or null when it fails. */
    public String post(String url, ArrayList<NameValuePair> params, String charset) {
        // LinkedHashMap keeps the pairs in order in the body. A repeated name keeps its first
        // position but takes the last value.
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (NameValuePair param : params) {
            form.put(param.getName(), param.getValue());
        }
        try {
            return request(url, null, form, charset);
        } catch (IOException e) {
            Log2.error(TAG, "post ", url, e);
            return null;
        }
    }

    /** A form POST of form, or a GET when it is null; the body is decoded with charset (UTF-8 when null). */
    public static String request(String url, Map<String, String> headers, Map<String, String> form, String charset)
            throws IOException {
        // The charset only decodes the answer; the form is always sent as UTF-8.
        return new String(fetch(url, headers, form), charset != null ? charset : "UTF-8");
    }

    public static byte[] fetch(String url, Map<String, String> headers, Map<String, String> form) throws IOException {
        String server = System.getProperty("sdk.server");
        if (!TextUtils.isEmpty(server)) {
            // getFile keeps the path and the query, so for /a.png?x=1 only the scheme, host and
            // port change to those of sdk.server.
            url = server + new URL(url).getFile();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (form != null) {
                // Setting doOutput makes HttpURLConnection send a POST; without a form the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(toQuery(form).getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status. Codes from 400 up throw,
            // so callers never receive an error page as a body.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until end of stream, holding the whole body in memory.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** name=value pairs joined by '&', URL-encoded in UTF-8; a null value is sent empty. */
    public static String toQuery(Map<String, String> params) {
        // Example: {"a b": "x&y", "c": null} gives "a+b=x%26y&c=". An empty map gives "", and the
        // order follows the map's iteration.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            String value = param.getValue() != null ? param.getValue() : "";
            query.append(encode(param.getKey())).append('=').append(encode(value));
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
