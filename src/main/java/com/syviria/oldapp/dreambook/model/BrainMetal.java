package com.syviria.oldapp.dreambook.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz medal (MEDAL_LIST); isHold is 1 when the user has earned it.
 */
public class BrainMetal {

    public int id;
    public String name;
    public String icon;
    public int isHold;

    /** the medals of the array under key */
    public static List<BrainMetal> parseList(JSONObject object, String key) throws JSONException {
        List<BrainMetal> list = new ArrayList<>();
        JSONArray array = object.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BrainMetal metal = new BrainMetal();
            metal.id = item.optInt("id");
            metal.name = item.optString("name");
            metal.icon = item.optString("icon");
            metal.isHold = item.optInt("isHold");
            list.add(metal);
        }
        return list;
    }
}
