package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.util.UUID;

/**
 * Helpers of the app's screens: stored flags, device and version values.
 */
public class MethodUtil {

    private static final String PREFS = "method_util";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_UUID = "uuid";

    private static MethodUtil sInstance;

    /** this launch installed a new version over an older one */
    private boolean mIsUpdate = false;

    public static synchronized MethodUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MethodUtil();
        }
        return sInstance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** the installed package's version code, 0 when it cannot be read */
    public int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** the version code stored at the last start, 0 on a new install */
    public int getVersionCode2SP(Context context) {
        return prefs(context).getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode2SP(Context context, int versionCode) {
        prefs(context).edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public void setUpdate(boolean isUpdate) {
        mIsUpdate = isUpdate;
    }

    /** the install's own id, made once and kept */
    public String getUUID(Context context) {
        String uuid = prefs(context).getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /** a real user (not the visitor) is logged in */
    public boolean isUserLogin(Context context) {
        User user = MXRDBManager.getInstance(context).getUserIfExist();
        return user != null && user.getUserID() != 0 && user.getIsRealLogin() == 1;
    }

    /** the installed package's version name, "" when it cannot be read */
    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** opens the login page */
    public void goLogin(Context context) {
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").navigation(context);
    }
}
