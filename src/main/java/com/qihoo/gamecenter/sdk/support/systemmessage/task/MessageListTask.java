/*
 * Fetches one page of a user's system messages with a signed GET request and summarizes it.
 * execute takes the user id, the id of the last message already held and a direction; buildGetUrl
 * signs these with the app key, and parseResult turns the content object into a MessageListResult.
 * That result holds the parsed messages in server order, the more flag, and the count and ids of
 * unread ones. getLastMsgId on a result gives an id that can be passed back as the second argument
 * of a later request.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.ParamUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息列表 Request
 */
public class MessageListTask extends BaseHttpTask {

    private static int counter = 0;

    /**
     * 系统消息列表 Request 返回对象
     */
    public static class MessageListResult {

        private static final int ERROR_NON_BIND_ACCOUNT = 4010201;

        private static final int ACCOUNT_FORMAT_ERROR = 4010202;

        private static final int BAD_AUTH_CODE = 4009911;

        private static final int BAD_TOKEN = 4009912;

        private static final int BAD_UID = 4009913;
        
        private static final int EXPIRED_AUTH_CODE = 4009914;
        
        private int errorCode = -1;

        private String errorMsg;

        private int unreadCount = 0;

        private boolean hasMore = false;

        private List messages = new ArrayList();

        private HashSet unreadIds = new HashSet();
        
        /**
         * 是否授权失败或未绑定！
         * 
         * @return
         */
        public boolean isAuthError() {
            // True only for the six named account and authorization codes; -1 and every other code
            // give false.
            if (errorCode == ERROR_NON_BIND_ACCOUNT 
                    || errorCode == ACCOUNT_FORMAT_ERROR
                    || errorCode == BAD_AUTH_CODE
                    || errorCode == BAD_TOKEN
                    || errorCode == EXPIRED_AUTH_CODE
                    || errorCode == BAD_UID) {
                return true;
            }
            return false;
        }


        /**
         * @return the messages
         */
        public List getMessages() {
            return messages;
        }

        /**
         * @return the latestId message id
         */
        public String getLastMsgId() {
            String lastMsgId = null;
            // Takes the last element in list order, not the largest id; null when the page is
            // empty.
            int count = messages.size(); 
            if (count > 0) {
                SystemMessage message = (SystemMessage)messages.get(count - 1);
                lastMsgId = message.msgId;
            }
            return lastMsgId;
        }

        /**
         * @return the unreadCount
         */
        public int getUnreadCount() {
            return unreadCount;
        }

        /**
         * @return the hasMore
         */
        public boolean hasMore() {
            return hasMore;
        }

        /**
         * @return the unreadIds
         */
        public Set getUnreadIds() {
            // The live set is returned, so changes made by the caller alter this result.
            return unreadIds;
        }

    }

    public MessageListTask(Context context, ResultCallback callback) {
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
        String last_id = getArg(1, args);
        String dir = getArg(2, args);
        // The user id and the direction are required; a missing last id is not an error and
        // becomes "0".
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(dir)) {
            return url;
        }
        if (TextUtils.isEmpty(last_id)) {
            last_id = "0";
        }

        // Sorted keys give the fixed order app_key, dir, last_id, user_id before signing.
        Map<String, String> paramMap = new TreeMap<String, String>();
        paramMap.put("app_key", ParamUtils.getAppKey(context));
        paramMap.put("user_id", user_id);
        paramMap.put("last_id", last_id);
        paramMap.put("dir", dir);
        url = "http://messages.example/msg/get_list.json?"
                + ParamUtils.buildSignedQuery(paramMap, ParamUtils.getSignKey(context));

        Log2.debug("GetSysMsgListTask", "req url = " + url);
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
     * @return MessageListResult object, or null if json is null.
     */
    protected MessageListResult parseResult(JSONObject json) {
        MessageListResult result = null;
        if (json != null) {
            result = new MessageListResult();
            result.errorCode = json.optInt("error_code", -1);
            result.errorMsg = json.optString("error");
            // Only a more value of exactly 1 sets hasMore; a missing field or any other number
            // leaves it false.
            int moreFlag = json.optInt("more", 0);
            result.hasMore = moreFlag == 1;
            // An exception on any element stops the loop but keeps the messages parsed so far, so
            // the result is partial rather than null.
            try {
                JSONArray msgs = json.optJSONArray("msgs");
                if (msgs != null) {
                    int numMsgs = msgs.length();
                    for (int idx = 0; idx < numMsgs; idx++) {
                        JSONObject subObj = msgs.getJSONObject(idx);
                        SystemMessage message = new SystemMessage();
                        message.parse(subObj);
                        result.messages.add(message);
                        // Counting and id collection happen in the same pass; a repeated unread id
                        // is counted twice but stored once in the set.
                        if (!message.isRead) {
                            result.unreadCount = result.unreadCount + 1;
                            result.unreadIds.add(message.msgId);
                        }
                    }
                }
            } catch (Exception e) {
                Log2.error("GetSysMsgListTask", e.toString());
            }
        }
        
        return result;
    }
}
