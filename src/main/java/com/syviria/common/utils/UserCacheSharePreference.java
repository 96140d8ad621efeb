/*
 * Reads and writes user cache values in the private UserCache preferences file, opened through the
 * static application instance, so BaseApplication.onCreate must have run first. Writes use
 * apply(), which commits asynchronously.
 */
package com.syviria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.common.base.BaseApplication;

public class UserCacheSharePreference {

    private static final String NAME = "UserCache";
    private static final String USERID = "userId";
    private static final String HEAD_KEY = "headKey";


    private static SharedPreferences get(){
        return BaseApplication.INSTANCE.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUserId(int userId) {
        SharedPreferences.Editor editor = get().edit();
        editor.putInt(USERID, userId);
        editor.apply();
    }

    public static int getUserId() {
        return get().getInt(USERID, 0);
    }

    public static void saveHeadKey(String headKey) {
        SharedPreferences.Editor editor = get().edit();
        editor.putString(HEAD_KEY, headKey);
        editor.apply();
    }

    public static String getHeadKey() {
        return get().getString(HEAD_KEY, null);
    }

    /**
     * Keys the VIP flag by the decimal user ID itself, so each user keeps a separate flag; e.g.
     * user 42 stores under "42", and a user never saved reads back 0.
     */
    public static void saveVipFlag(int userId, int vipFlag)
    {
        SharedPreferences.Editor editor = get().edit();
        editor.putInt(userId + "", vipFlag);
        editor.apply();
    }

    public static int getVipFlag(int userId)
    {
        return get().getInt(userId + "", 0);
    }
}
