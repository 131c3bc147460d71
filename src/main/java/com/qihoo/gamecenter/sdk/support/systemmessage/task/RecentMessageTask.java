/*
 * Requests a user's newest messages as a signed GET through the BaseHttpTask flow. buildGetUrl
 * signs the app key and user id, and parseResult turns the reply's content object into a
 * RecentMessageResult holding the messages, the customer-service flag and the config strings. The
 * fields it fills match the ones RecentMessagePoller reads from the same kind of reply.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新系统消息 Request
 */
public class RecentMessageTask extends BaseHttpTask {

    /**
     * 系统消息 Request 返回对象
     */
    public static class RecentMessageResult {
        /**
         * Stays -1 when the content object has no error_code.
         */
        private int errorCode = -1;

        private String errorMsg;

        /**
         * Messages are kept in the order the server lists them.
         */
        private ArrayList messages = new ArrayList();

        private boolean hasCustomerService = false;

        private String guideVer;

        private String welfare;

        private String gift;

        private String wallet;
    }

    /**
     * Passes a null context and callback to the base constructor, which leaves getContext
     * returning null for this task.
     */
    protected RecentMessageTask() {
        super(null, null, false);
    }

    @Override
    protected Object parseResponse(JSONObject content) {
        return parseResult(content);
    }

    @Override
    protected String buildGetUrl(Context context, String... args) {
        String url = null;
        String user_id = getArg(0, args);
        // The user id is the only argument read; without it request skips the network and reports
        // error -1.
        if (TextUtils.isEmpty(user_id)) {
            return url;
        }

        // Sorted keys give the fixed order app_key, user_id before signing.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("app_key", ParamUtils.getAppKey(context));
        paramMap.put("user_id", user_id);
        url = "http://messages.example/msg/get_latest.json?"
                + ParamUtils.buildSignedQuery(paramMap, ParamUtils.getSignKey(context));

        Log2.debug("GetRecentSysMsgTask", "req url = " + url);
        return url;
    }

    @Override
    protected String getPostUrl() {
        return null;
    }

    @Override
    protected Map getPostParams(Context context, String... args) {
        return null;
    }

    /**
     * Parse the JSON response.
     * 
     * @param json the JSON response.
     * @return RecentMessageResult object, or null if json is null.
     */
    protected RecentMessageResult parseResult(JSONObject json) {
        Log2.debug("GetRecentSysMsgTask", "get http res entry!, content: ", json);
        RecentMessageResult result = null;
        if (json != null) {
            result = new RecentMessageResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            // Parsing stops at the first exception but keeps the fields already set, so a bad
            // message element also leaves every later block unread.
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

                JSONObject cnts = json.optJSONObject("new_cnts");
                if (cnts != null) {
                    // Only a value of exactly 1 sets the flag; a missing key or any other number
                    // leaves it false.
                    int cli = cnts.optInt("customer_service");
                    if (cli == 1) {
                        result.hasCustomerService = true;
                    }
                }

                JSONObject pkgcnf = json.optJSONObject("pkg_conf");
                if (pkgcnf != null) {
                    // optString turns a JSON null into the text "null", so that text is mapped to
                    // an empty string; a missing key already gives "".
                    result.guideVer = pkgcnf.optString("guide_ver", "");
                    if ("null".equals(result.guideVer)) {
                        result.guideVer = "";
                    }
                }

                // Each config block is optional; an absent block leaves its fields null rather
                // than empty.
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
                Log2.error("GetRecentSysMsgTask", e.toString());
            }
        } 
        return result;
    }
}
