/*
 * Builds a Dynamic from one post object; a null object gives a Dynamic with both fields null,
 * while a missing or null field becomes "" through JSONObjectHelper.
 */
package com.syviria.dreammoments.util;

import com.syviria.dreammoments.model.Dynamic;

import org.json.JSONObject;

/**
 * Reads the dream circle's JSON into its models.
 */
public class OperateJsonObject {

    public static Dynamic getDynamicFromJsonObject(JSONObject object) {
        Dynamic dynamic = new Dynamic();
        if (object != null) {
            dynamic.setUserName(JSONObjectHelper.optString(object, "userName"));
            dynamic.setContent(JSONObjectHelper.optString(object, "content"));
        }
        return dynamic;
    }
}
