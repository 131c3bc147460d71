/*
 * Marks messages as read for a user with a signed GET request. execute takes the user id and the
 * message ids; buildGetUrl adds the app key and signs the sorted parameters, and parseResult wraps
 * the reply's content object in a MarkReadedResult. The POST hooks return null and are not
 * reached, because the constructor selects GET.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 标记消息已读 Request
 */
public class MarkReadedTask extends BaseHttpTask {
    /**
     * 标记消息已读 Request 返回对象
     */
    public class MarkReadedResult {
        /**
         * Stays -1 when the content object carries no error_code.
         */
        private int errorCode = -1;
        private String errorMsg;

        public int getErrorCode() {
            return errorCode;
        }
    }

    public MarkReadedTask(Context context, ResultCallback callback) {
        super(context, callback, false);
    }

    @Override
    protected Object parseResponse(JSONObject content) {
        return parseResult(content);
    }

    @Override
    protected String buildGetUrl(Context context, String... args) {
        String url = null;
        String user_id = getArg(0, args);
        String msg_ids = getArg(1, args);
        // Both arguments are required; returning null makes request skip the network and report
        // error -1.
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(msg_ids)) {
            return url;
        }

        // TreeMap keeps the keys in alphabetical order (app_key, msg_ids, user_id), so the query
        // is always built in the same order before signing.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("app_key", ParamUtils.getAppKey(context));
        paramMap.put("user_id", user_id);
        paramMap.put("msg_ids", msg_ids);
        url = "http://messages.example/msg/mark.json?"
                + ParamUtils.buildSignedQuery(paramMap, ParamUtils.getSignKey(context));

        Log2.debug("SetSysMsgReaded2SvrTask", "req url = " + url);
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
     * @return MarkReadedResult object, or null if json is null.
     */
    protected MarkReadedResult parseResult(JSONObject json) {
        MarkReadedResult result = null;
        if (json != null) {
            result = new MarkReadedResult();
            result.errorCode = json.optInt("error_code", -1);
            // Reads the "error" key of the content object, not the top-level "error_msg".
            result.errorMsg = json.optString("error");
        }

        return result;
    }
}
