/*
 * Asks the sign-in endpoint about the logged-in user and hands the decoded signState and signDays
 * to the single registered listener. getSignDaysFromServerByTimeCount drops pending retries,
 * resets the count and calls ask, which sends a Volley GET. An error status, an unreadable body or
 * a network error schedules ask again on the main looper after RETRY_DELAY_MS. ask stops once
 * answered is true or MAX_TRIES requests have gone out, so one call sends at most three requests,
 * about three seconds apart.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend whether the logged-in user signed in today and for how many days in a row,
 * and tells its listener. A failed ask is tried again a few times, a while apart, until an
 * answer came (the listener sets answered then).
 */
public class SignInHelper {

    public interface SignInHelperListener {
        void refreshSignInButton(boolean is_signedIn, String signDays);
    }

    private static final long RETRY_DELAY_MS = 3000;
    private static final int MAX_TRIES = 3;

    private static SignInHelper sInstance;

    /** set once an answer was handled; no further tries then */
    public boolean answered = false;

    private SignInHelperListener mSignInHelperListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests sent since the last fresh call; ask counts before sending, so the fourth ask
     * returns at once.
     */
    private int mTries;

    public static synchronized SignInHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SignInHelper();
        }
        return sInstance;
    }

    public void setmSignInHelperListener(SignInHelperListener listener) {
        mSignInHelperListener = listener;
    }

    /** asks now, and again after a failure, at most MAX_TRIES times */
    public void getSignDaysFromServerByTimeCount() {
        // Removes retries still queued from an earlier round, so old runnables cannot spend the
        // new round's three tries.
        mHandler.removeCallbacksAndMessages(null);
        mTries = 0;
        ask();
    }

    private void ask() {
        // answered is set outside this class; while it is true no request goes out, even on a
        // fresh call.
        if (answered || mTries >= MAX_TRIES) {
            return;
        }
        mTries++;
        Context context = MainApplication.getApplication();
        String userId = String.valueOf(MXRDBManager.getInstance(context).getLoginUserID());
        String deviceId = DBUserManager.getInstance().getDeviceId(context, userId);
        String url = URLS.GET_SING_DAYS + "?userId=" + Cryption.encryptionToStr(userId, true)
                + "&deviceId=" + Cryption.encryptionToStr(deviceId, true);
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            retry();
                            return;
                        }
                        try {
                            // The reply's Body goes through Cryption.decryption and must parse as
                            // a JSON object; a parse failure counts as a failed try and is
                            // retried.
                            JSONObject result = new JSONObject(Cryption.decryption(response.optString("Body")));
                            // A good reply with no listener, or one arriving after answered was
                            // set, is dropped and not retried.
                            if (mSignInHelperListener != null && !answered) {
                                mSignInHelperListener.refreshSignInButton(result.optBoolean("signState"),
                                        result.optString("signDays"));
                            }
                        } catch (JSONException e) {
                            retry();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                retry();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    private void retry() {
        // Leaves three seconds between a failed answer and the next request, on the same handler a
        // fresh call clears.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ask();
            }
        }, RETRY_DELAY_MS);
    }
}
