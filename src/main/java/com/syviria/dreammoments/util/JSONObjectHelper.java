package com.syviria.dreammoments.util;

import org.json.JSONObject;

/**
 * Reads JSON fields the backend may leave out or set to null.
 */
public class JSONObjectHelper {

    /** the field as text; "" when it is missing or null (not the text "null") */
    public static String optString(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
