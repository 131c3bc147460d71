/*
 * Front end for android.util.Log that takes any number of parts. join concatenates every
 * non-Throwable part in order, showing null as "null", and throwable picks the first Throwable,
 * which Log prints as a stack trace. For example, error(tag, "get ", url, e) logs "get " plus the
 * url with e's trace; a second Throwable would be dropped.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

/**
 * Logs its parts joined into one message; a Throwable part is logged as such.
 */
public class Log2 {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts), throwable(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts), throwable(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts), throwable(parts));
    }

    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            if (!(part instanceof Throwable)) {
                message.append(part);
            }
        }
        return message.toString();
    }

    private static Throwable throwable(Object... parts) {
        for (Object part : parts) {
            if (part instanceof Throwable) {
                return (Throwable) part;
            }
        }
        return null;
    }
}
