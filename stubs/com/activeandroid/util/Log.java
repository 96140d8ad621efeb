/*
 * Always writes, unlike ActiveAndroid's Log, which writes only once logging is enabled.
 */
package com.activeandroid.util;

/**
 * Stand-in for ActiveAndroid's log (not served): hands each line to Android's log.
 */
public final class Log {

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable error) {
        return android.util.Log.e(tag, msg, error);
    }
}
