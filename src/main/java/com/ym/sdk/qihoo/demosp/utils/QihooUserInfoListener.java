/*
 * Callback through which QihooUserInfoTask hands over the fetched player.
 */
package com.ym.sdk.qihoo.demosp.utils;

public interface QihooUserInfoListener {
    /** userInfo is null when the user API fails. */
    void onGotUserInfo(QihooUserInfo userInfo);
}
