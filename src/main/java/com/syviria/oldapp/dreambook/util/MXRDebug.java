/*
 * Writes the app's messages to the Android log under one tag, but only after enableDebug(true) has
 * switched logging on; until then every print call does nothing.
 */
package com.syviria.oldapp.dreambook.util;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * The app's log, on while debugging is enabled.
 */
public class MXRDebug {

    private static final String TAG = "DreamBook";
    private static boolean sDebug = false;

    public static void enableDebug(boolean debug) {
        sDebug = debug;
    }

    public static void print(String msg) {
        if (sDebug) {
            // String.valueOf logs a null message as the text "null" instead of failing.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void printError(String msg) {
        if (sDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void printServerError(VolleyError error, String url) {
        if (sDebug) {
            Log.e(TAG, "server error at " + url, error);
        }
    }
}
