package com.syviria.collection.util;

import android.content.Context;

/**
 * Settings of the data collection.
 */
public class MethodUtil {

    private static MethodUtil sInstance;

    public static synchronized MethodUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MethodUtil();
        }
        return sInstance;
    }

    /** when the records are sent: "0" also when the app closes, "1" only at the start */
    public String getCollectRegulation(Context context) {
        return context.getSharedPreferences("data_collect", Context.MODE_PRIVATE).getString("collect_regulation", "0");
    }
}
