/*
 * Static holder of the login's access token, shared across the process and null until
 * setAccessToken is called.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

/**
 * The access token of the signed-in account, kept by the login.
 */
public class TokenManager {
    private static String accessToken;

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }
}
