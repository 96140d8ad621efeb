/*
 * Keeps the invite code and invite count in the invite_info preferences in step with the login
 * state. When the user is logged out, refresh clears them; when logged in, it replaces them with
 * the backend's answer. Each refresh call sends at most one request. A failed request leaves the
 * stored values as they were.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * Refreshes the logged-in user's invite record (own invite code, friends invited) after the
 * start and after a login, and keeps it in the preferences "invite_info".
 */
public class RefreshInviteManager {

    /**
     * These are public, so code that reads the stored invite data uses the same file and the same
     * keys.
     */
    public static final String PREFS = "invite_info";
    public static final String KEY_CODE = "invite_code";
    public static final String KEY_COUNT = "invite_count";

    /**
     * The application context is held, so an instance kept beyond an activity's life does not keep
     * that activity.
     */
    private final Context mContext;

    public RefreshInviteManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void refresh() {
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            // Clearing on logout stops the previous user's code and count from being shown after
            // the login changes.
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.INVITE_INFO, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            // An error answer, like a network failure, keeps the last stored
                            // record rather than erasing it.
                            return;
                        }
                        try {
                            JSONObject info = new JSONObject(Cryption.decryption(response.optString("Body")));
                            // optString and optInt write an empty code and a count of 0 when the
                            // keys are missing, and these overwrite the older values.
                            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                    .putString(KEY_CODE, info.optString("inviteCode"))
                                    .putInt(KEY_COUNT, info.optInt("inviteCount"))
                                    .apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
