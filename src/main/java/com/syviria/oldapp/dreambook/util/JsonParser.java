package com.syviria.oldapp.dreambook.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads fields of a backend answer; a missing or null field reads as "" or false.
 */
public class JsonParser {

    public static String parseString(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? "" : object.getString(key);
    }

    public static boolean parseBoolean(JSONObject object, String key) throws JSONException {
        return !object.isNull(key) && object.getBoolean(key);
    }
}
