/*
 * Holds the signed-in account's two cookies in static state shared by the whole process.
 * setCookies replaces both at once, and getCookies returns null until setCookies is first called.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * The cookies ("Q=…", "T=…") of the signed-in account, kept by the login.
 */
public class UserAccount {
    private static String[] cookies;

    /** {Q cookie, T cookie}, or null when no account is signed in. */
    public static String[] getCookies() {
        return cookies;
    }

    public static void setCookies(String qCookie, String tCookie) {
        cookies = new String[]{qCookie, tCookie};
    }
}
