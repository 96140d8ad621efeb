/*
 * Turns a JSON array of settings into ConfigModel objects, keeping each name and value as text.
 */
package com.syviria.oldapp.dreambook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One setting of the backend's configuration (GET_ALL_CONFIG): a name and its value.
 */
public class ConfigModel {

    public String configName;
    public String configValue;

    public static List<ConfigModel> parseList(JSONArray array) {
        List<ConfigModel> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not objects come back as null and are skipped, so the list can be
            // shorter than the array.
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                ConfigModel model = new ConfigModel();
                // A missing key yields an empty string, not null.
                model.configName = object.optString("configName");
                model.configValue = object.optString("configValue");
                list.add(model);
            }
        }
        return list;
    }
}
