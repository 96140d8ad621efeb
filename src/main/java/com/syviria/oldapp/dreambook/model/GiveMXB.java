/*
 * Reads a JSON array of coin grants and keeps each amount as a string.
 */
package com.syviria.oldapp.dreambook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Coins that the backend gave the user and not yet told (GIVE_MXB).
 */
public class GiveMXB {

    public String mxbNum;

    public static List<GiveMXB> parseList(JSONArray array) {
        List<GiveMXB> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array.
            if (object != null) {
                GiveMXB give = new GiveMXB();
                // Falls back to "0" when the key is missing. A numeric value is returned as its
                // text.
                give.mxbNum = object.optString("mxbNum", "0");
                list.add(give);
            }
        }
        return list;
    }
}
