package com.syviria.collection.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

    /** the time as "yyyy-MM-dd HH:mm:ss" */
    public String timestamp2Date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
