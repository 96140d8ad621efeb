package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for ShareSDK's Platform (not served by a registry). No QQ, Weibo or WeChat service
 * exists here: authorizing signs in a plain local account of this platform, made once for this
 * install and kept in the preferences, so that the app's own login code runs with it.
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final String PREFS = "sharesdk_stand_in";

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** authorizes the local account and reports its user info to the listener */
    public void showUser(String account) {
        Context context = MobSDK.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(getName(), null);
        if (id == null) {
            id = getName().toLowerCase() + "-" + UUID.randomUUID();
            prefs.edit().putString(getName(), id).apply();
        }
        db.put("userID", id);
        db.put("unionid", id);
        db.put("nickname", getName() + " user");
        db.put("icon", "");
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", id);
        res.put("nickname", db.getUserName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}
