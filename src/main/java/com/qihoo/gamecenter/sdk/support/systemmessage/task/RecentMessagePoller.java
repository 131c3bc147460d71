/*
 * Asks the server for a user's newest messages and configuration values through HttpHelper rather
 * than the AsyncTask base, and forwards the outcome to a MessageCallback. requestLatest sends the
 * app key and user id; the response callback reports nonzero codes through reportError, parses the
 * body as JSON into a LatestMessageResult with parseResult, and passes the code, message and
 * result to dispatchResult. Unlike BaseHttpTask, the result is built from the whole body rather
 * than a nested content object. The callback is never cleared, so it receives the outcome of every
 * request made through the same poller.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.network.HttpHelper;
import com.qihoo.network.http.response.HttpCallback;
import com.qihoo.network.http.response.HttpResponse;
import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.callback.MessageCallback;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentMessagePoller {

    /**
     * Held strongly for the poller's lifetime and used both for the app key and for error
     * reporting inside the response callback.
     */
    private Context context;

    private MessageCallback callback;

    public RecentMessagePoller(Context context, MessageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestLatest(String... args) {
        String user_id = getArg(0, args);
        // 用户Id不能为空
        if (TextUtils.isEmpty(user_id)) {
            // An empty or missing user id returns without a request and without calling the
            // callback.
            return;
        }

        // Unlike the task classes, no sign key is applied; the plain map is handed to sendRequest
        // and the URL carries no query.
        HashMap<String, String> postParams = new HashMap<String, String>();

        postParams.put("app_key", ParamUtils.getAppKey(context));
        postParams.put("user_id", user_id);

        String url = "http://messages.example/msg/get_latest.json?";
        HttpHelper.sendRequest(url, null, postParams, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                String contentStr = null;
                // A null response skips the logging and ends in the branch that reports -1 with a
                // null result.
                if (response != null) {
                    contentStr = response.body;
                    Log2.debug("658okhttp", "OKhttp 轮询最新消息消息列表消息请求：" + "errno" + response.errorCode + ",errmsg:" + response.errorMessage + ",exception:"
                            + response.exception);
                    Log2.debug("658okhttp", "OKhttp 轮询最新消息消息列表请求结果数据：" + response.body);
                    Log2.debug("658okhttp", "OKhttp 轮询最新消息消息列表请求url：" + response.detail);
                }
                JSONObject content = null;
                // For a null response this passes code -1 with an empty message, which reportError
                // then skips.
                reportError(context, response != null ? response.errorCode : -1, response != null ? response.errorMessage : "");
                if (response != null) {
                    if (!TextUtils.isEmpty(contentStr)) {
                        try {
                            content = new JSONObject(contentStr);
                            Log2.debug("658okhttp", "OKhttp 已读消息列表 content:" + content);
                            // The code passed on is the transport's errorCode, not the error_code
                            // inside the body, which only lands in the result object.
                            LatestMessageResult messageResult = parseResult(content);
                            dispatchResult(response.errorCode, response.errorMessage, messageResult);
                        } catch (Exception e) {
                            dispatchResult(-1, "JSON PARSE ERROR!!!", null);
                        }
                    } else {
                        // An empty body forwards the transport code and message with a null
                        // result.
                        dispatchResult(response.errorCode, response.errorMessage, null);
                    }

                } else {
                    dispatchResult(-1, "数据获取失败", null);
                }
            }

        });

    }

    /**
     * Does nothing when the poller was built with a null callback.
     */
    protected void dispatchResult(int resultCode, String msg, LatestMessageResult messageResult) {
        if (callback != null) {
            callback.onResult(resultCode, msg, messageResult);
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
        // Returns null for a null array, a negative index or an index past the end.
        if (args != null && args.length > idx && idx >= 0) {
            ret = args[idx];
        }
        return ret;
    }

    /**
     * Skips reporting when the context is null, the code is 0, or the description is empty.
     */
    private void reportError(Context context, int errorCode, String errorDes) {
        if (null != context) {
            if (0 != errorCode && !TextUtils.isEmpty(errorDes)) {
                ParamUtils.handleError(context, errorCode, errorDes, false);
            }
        }
    }

    /**
     * 新系统消息
     */
    public static class LatestMessageResult {

        /**
         * Stays -1 when the body has no error_code.
         */
        private int errorCode = -1;

        private String errorMsg;

        private ArrayList messages = new ArrayList();

        private boolean hasCustomerService = false;

        private String guideVer;

        private String welfare;

        private String gift;

        private String wallet;

        /**
         * @return the messages
         */
        public ArrayList getMessages() {
            return messages;
        }

        /**
         * 是否有新反馈
         */
        public boolean hasCustomerService() {
            return hasCustomerService;
        }

        /**
         * 获取福利
         */
        public String getWelfare() {
            return welfare;
        }

        /**
         * 获取提现
         */
        public String getWallet() {
            return wallet;
        }

        /**
         * 获取礼包
         */
        public String getGift() {
            return gift;
        }

    }

    /**
     * Parse the JSON response.
     * 
     * @param json the JSON response.
     * @return LatestMessageResult object, or null if json is null.
     */
    protected LatestMessageResult parseResult(JSONObject json) {
        Log2.debug("OkHttpGetRecentSysMessageTask", "get http res entry!, content: ", json);
        LatestMessageResult result = null;
        if (json != null) {
            result = new LatestMessageResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            // Parsing stops at the first exception but keeps what was read, so a bad message
            // element also leaves every later block unread.
            try {
                JSONArray msgs = json.optJSONArray("msgs");
                if (msgs != null) {
                    int numMsgs = msgs.length();
                    for (int idx = 0; idx < numMsgs; idx++) {
                        JSONObject subObj = msgs.getJSONObject(idx);
                        SystemMessage message = new SystemMessage();
                        message.parse(subObj);
                        result.messages.add(message);
                    }
                }

                // customer_service must be exactly 1 to set the flag; a missing key or any other
                // value leaves it false.
                JSONObject cnts = json.optJSONObject("new_cnts");
                if (cnts != null) {
                    int cli = cnts.optInt("customer_service");
                    if (cli == 1) {
                        result.hasCustomerService = true;
                    }
                }

                JSONObject pkgcnf = json.optJSONObject("pkg_conf");
                if (pkgcnf != null) {
                    // A JSON null read through optString comes back as the text "null", so it is
                    // mapped to an empty string; a missing key already gives the "" default.
                    result.guideVer = pkgcnf.optString("guide_ver", "");
                    if ("null".equals(result.guideVer)) {
                        result.guideVer = "";
                    }
                }

                // Each config block is optional; when a block is absent its fields stay null
                // rather than empty.
                JSONObject appcnf = json.optJSONObject("app_conf");
                if (appcnf != null) {
                    result.welfare = appcnf.optString("welfare", "");
                    if ("null".equals(result.welfare)) {
                        result.welfare = "";
                    }
                    result.gift = appcnf.optString("gift", "");
                    if ("null".equals(result.gift)) {
                        result.gift = "";
                    }
                }

                JSONObject usrcnf = json.optJSONObject("user_conf");
                if (usrcnf != null) {
                    result.wallet = usrcnf.optString("wallet", "");
                    if ("null".equals(result.wallet)) {
                        result.wallet = "";
                    }
                }

            } catch (Exception e) {
                Log2.error("OkHttpGetRecentSysMessageTask", e.toString());
            }
        }
        return result;
    }

}
