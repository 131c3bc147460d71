/*
 * Mutable record that parse fills from one message's JSON. Only an is_read of 1 counts as read;
 * any other or missing value means unread, and a missing msg_id becomes an empty string.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import org.json.JSONObject;

/**
 * A system message of the game center.
 */
public class SystemMessage {
    public String msgId;
    public boolean isRead;

    public void parse(JSONObject json) {
        msgId = json.optString("msg_id");
        isRead = json.optInt("is_read") == 1;
    }
}
