package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;

import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "mxr-key" header of every backend request: who asks (user id, 0 for a guest, the
 * device id and the app version), in the backend's encoding.
 */
public class RequestHelper {

    public static final String HEADER = "mxr-key";

    public static String getHeaderKey() {
        Context context = MainApplication.getApplication();
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        JSONObject key = new JSONObject();
        try {
            key.put("uid", userId);
            key.put("deviceId", DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId)));
            key.put("version", MethodUtil.getInstance().getVersionName(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Cryption.encryptionToStr(key.toString(), true);
    }
}
