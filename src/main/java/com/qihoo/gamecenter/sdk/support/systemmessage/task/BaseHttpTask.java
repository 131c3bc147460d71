/*
 * Runs one HTTP request per task off the main thread and turns its JSON reply into a single
 * callback on the main thread. doInBackground calls request, which picks GET or POST by the isPost
 * flag and asks the subclass either for a URL (buildGetUrl) or for a URL and a parameter map
 * (getPostUrl, getPostParams). onPostExecute then hands the raw string to handleResponse, which
 * reads error_code and error_msg, lets the subclass turn the nested "content" object into a result
 * through parseResponse, and passes all three to the callback. When the context is gone or the
 * subclass supplies no URL, request builds its own error JSON with error_code -1, so the callback
 * still fires through the same parsing path.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息 Request 基类
 */
public abstract class BaseHttpTask extends AsyncTask<String, Void, String> {

    // Passed through to the HTTP client with each request.
    protected String charset = null;

    /**
     * Held weakly so a pending task does not keep the Context alive; getContext returns null once
     * it has been collected, and request then takes the error path.
     */
    private WeakReference contextRef;

    /**
     * Cleared after the first notification and on cancel, so the callback fires at most once per
     * task.
     */
    private ResultCallback callback;

    private HttpClient httpClient;

    private boolean isPost;

    /**
     * The subclass implement this interface to response the http content.
     * 
     * @param content the "content" object of the JSON response.
     * @return return the response object
     */
    protected abstract Object parseResponse(JSONObject content);

    /**
     * Return the full GET url.
     * 
     * @param context
     * @param args
     * @return nullable
     */
    protected abstract String buildGetUrl(Context context, String... args);

    /**
     * Runs on the worker thread; args are the values given to execute and reach the subclass hooks
     * unchanged.
     */
    @Override
    protected String doInBackground(String... args) {
        return request(args);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    /**
     * Result callback.
     */
    public interface ResultCallback {
        public void onResult(int errno, String errmsg, Object content);
    }

    /**
     * Constructor
     * 
     * @param context
     * @param callback
     */
    public BaseHttpTask(Context context, ResultCallback callback, boolean isPost) {
        contextRef = new WeakReference(context);
        this.callback = callback;
        this.isPost = isPost;
        this.httpClient = HttpClient.getInstance(context);
    }

    private Context getContext() {
        return contextRef != null ? (Context) contextRef.get() : null;
    }

    /**
     * This method will be called in doInBackground().
     * 
     * @param args
     * @return
     */
    protected String request(String... args) {
        String content = null;
        String url = null;
        Context context = getContext();
        // A null context skips both branches and falls through to the error JSON below, as does an
        // empty URL or a null parameter list.
        if (context != null) {
            if (isPost) {
                Log2.error("HttpAsyncTask", "doInBackground......");
                url = getPostUrl();
                Map paramsMap = getPostParams(context, args);
                // toNameValuePairs returns null only for a null map, so a subclass returning null
                // from getPostParams sends no request.
                ArrayList params = toNameValuePairs(paramsMap);
                if (!TextUtils.isEmpty(url) && params != null) {
                    return httpClient.post(url, params, charset);
                }
            } else {
                url = buildGetUrl(context, args);
                if (!TextUtils.isEmpty(url)) {
                    return httpClient.get(url, charset);
                }
            }
        }
        // Example: a GET task whose buildGetUrl returns null yields a JSON string with error_code
        // -1 and this error_msg, which handleResponse parses like a server reply and reports as
        // errno -1.
        try {
            content = new JSONObject().put("error_code", -1).put("error_msg", "Context or URL or Post Params ERROR").toString();
        } catch (JSONException e) {
            Log2.error("HttpAsyncTask", e.toString());
        }

        return content;
    }

    @Override
    protected void onCancelled() {
        Log2.debug("HttpAsyncTask", "onCancelled=");
        // Dropping the callback here, together with the isCancelled check in handleResponse, means
        // a cancelled task never reports a result.
        callback = null;
        super.onCancelled();
    }

    protected void handleResponse(String result) {
        Log2.debug("HttpAsyncTask", "onPostExecute=", result);
        if (!isCancelled()) {
            // Null reaches here only when request produced no string at all.
            if (result == null) {
                notifyCallback(-1, "数据获取失败", null);
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws when error_code is missing or not numeric, sending the reply to
                // the parse-error branch; error_msg is optional and becomes an empty string.
                int errno = json.getInt("error_code");
                String errmsg = json.optString("error_msg");
                // Reported before the callback runs; reportError skips a zero code, an empty
                // message or a collected context.
                reportError(getContext(), errno, errmsg);
                Object content = null;
                JSONObject jsonData = json.optJSONObject("content");
                // parseResponse only ever sees the nested content object; a reply without it still
                // notifies with the top-level code and a null result.
                if (jsonData != null) {
                    content = parseResponse(jsonData);
                    notifyCallback(errno, errmsg, content);
                } else {
                    notifyCallback(errno, errmsg, null);
                }
            } catch (JSONException e) {
                Log2.error("HttpAsyncTask", e.toString());
                notifyCallback(-1, "JSON PARSE ERROR!!!", null);
            }
        }
    }

    private void notifyCallback(int errno, String errmsg, Object content) {
        if (callback != null) {
            callback.onResult(errno, errmsg, content);
            callback = null;
        }
    }

    private void reportError(Context context, int errorCode, String errorDes) {
        if (context != null && errorCode != 0 && !TextUtils.isEmpty(errorDes)) {
            ParamUtils.handleError(context, errorCode, errorDes, false);
        }
    }

    /**
     * Get the argument from args array.
     * 
     * @param idx the index of the args.
     * @param args the array of parameters.
     * @return the special string args value.
     */
    protected String getArg(int idx, String... args) {
        String ret = null;
        // Returns null for a null array, a negative index or an index past the end; for example
        // getArg(2, "a", "b") gives null.
        if (args != null && args.length > idx && idx >= 0) {
            ret = args[idx];
        }
        return ret;
    }

    /**
     * Keeps only entries whose key and value are both non-empty, so an all-empty map yields an
     * empty list that is still posted, while a null map yields null and nothing is posted.
     */
    private ArrayList toNameValuePairs(Map<String, String> map) {
        ArrayList result = null;
        if (map != null) {
            result = new ArrayList<NameValuePair>();
            Set<Entry<String, String>> entries = map.entrySet();
            for (Entry<String, String> entry : entries) {
                if (entry != null) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        result.add(new BasicNameValuePair(key, value));
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 获取POST请求的Params Map
     * 
     * @param context
     * @param args
     * @return
     */
    protected abstract Map getPostParams(Context context, String... args);
    

    /**
     * 获取POST请求的URL
     * 
     * @return
     */
    protected abstract String getPostUrl();
}
