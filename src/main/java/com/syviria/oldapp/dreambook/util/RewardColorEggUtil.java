package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.oldapp.dreambook.util.db.DBUserCoinManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The colour egg of the day's first start: a coin for the user, kept as earned and not yet sent
 * (the main screen sends such coins to the backend).
 */
public class RewardColorEggUtil {

    private static final String PREFS = "reward_color_egg";
    private static final int START_APP_COINS = 1;

    private static RewardColorEggUtil sInstance;

    public static synchronized RewardColorEggUtil getInstance() {
        if (sInstance == null) {
            sInstance = new RewardColorEggUtil();
        }
        return sInstance;
    }

    /** once a day: the coin of the first start */
    public void rewardColorEggsFirstStartApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(prefs.getString("last_day", null))) {
            return;
        }
        prefs.edit().putString("last_day", today).apply();
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        DBUserCoinManager coins = DBUserCoinManager.getInstance();
        coins.setDeltaHotPointCount(context,
                coins.getDeltaHotPointCount(context, String.valueOf(userId)) + START_APP_COINS, userId);
    }
}
