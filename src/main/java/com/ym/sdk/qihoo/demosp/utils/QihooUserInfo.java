/*
 * Immutable player read once from the user API's JSON. Missing fields become empty strings, so
 * isValid, which needs a non-empty id, tells a real answer from an empty one.
 */
package com.ym.sdk.qihoo.demosp.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The signed-in player, from the user API's {"id":"…","name":"…"}.
 */
public class QihooUserInfo {
    private final String id;
    private final String name;

    public QihooUserInfo(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    public String getId() {
        return id;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    @Override
    public String toString() {
        return "QihooUserInfo{id=" + id + ", name=" + name + "}";
    }
}
