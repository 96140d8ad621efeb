/*
 * Checks the logged-in user's invite reward with a GET, decrypts and parses the answer into an
 * InviteState, and reports to DialogOrderManager exactly once per call: inviteSuccess only for a
 * rewarded state, and inviteNotSuccess with null or the unrewarded state on every other path. The
 * stored context gates the check and builds the reward dialog's text, and setContext may swap it
 * while a request is in flight.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.DialogOrderManager;
import com.syviria.oldapp.dreambook.model.InviteState;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.GatherGoldDialog;

import org.json.JSONObject;

/**
 * The main screen's invite check: asks the backend whether friends that the user invited
 * brought coins since the last check, shows the coins, and tells DialogOrderManager the result
 * so the start-up dialogs go on.
 */
public class InviteUtil {

    private Context mContext;

    public InviteUtil(Context context) {
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void inviteCheckMoney() {
        // With no context or no logged-in user nothing is sent, but the manager is still told, as
        // on every failed path.
        if (mContext == null || !MethodUtil.getInstance().isUserLogin(mContext)) {
            DialogOrderManager.getInstance().inviteNotSuccess(null);
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.INVITE_CHECK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            DialogOrderManager.getInstance().inviteNotSuccess(null);
                            return;
                        }
                        InviteState state = parse(Cryption.decryption(response.optString("Body")));
                        if (state != null && state.isRewarded()) {
                            // mContext is read again here because setContext may have changed it,
                            // to null included, after the request left.
                            if (mContext != null) {
                                // The format gets the invite count first, then the coins, for
                                // example 3 friends and 150 coins.
                                new GatherGoldDialog(mContext, mContext.getString(R.string.invite_reward_coins,
                                        state.getInviteCount(), state.getCoinNum()));
                            }
                            DialogOrderManager.getInstance().inviteSuccess(state);
                        } else {
                            DialogOrderManager.getInstance().inviteNotSuccess(state);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogOrderManager.getInstance().inviteNotSuccess(null);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Missing fields read as false or 0, so an answer without rewarded counts as no reward; text
     * that is not a JSON object yields null, which the caller reports as not successful.
     */
    private static InviteState parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            InviteState state = new InviteState();
            state.setRewarded(object.optBoolean("rewarded"));
            state.setCoinNum(object.optInt("coinNum"));
            state.setInviteCount(object.optInt("inviteCount"));
            return state;
        } catch (Exception e) {
            return null;
        }
    }
}
