/*
 * Posts this install's uuid, encrypted, to the guest-id endpoint and hands the decrypted userId to
 * the listener; each path through the response and error callbacks ends in exactly one listener
 * call, onDetailSuccess or onDetailFailed.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for the guest id of this install, for a visitor who skips the login; the
 * backend gives the same install the same id.
 */
public class GetTemporaryId {

    public interface TemporaryListener {
        void onDetailSuccess(int userid);

        void onDetailFailed();
    }

    public static void getUserID(final Context context, final TemporaryListener listener) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.GET_TEMPORARY_ID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply that the backend flags as an error fails at once, before any
                        // decryption is tried.
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.onDetailFailed();
                            return;
                        }
                        try {
                            // The payload sits encrypted under Body; text that does not parse as a
                            // JSON object, or that lacks an integer userId, throws JSONException
                            // and lands in onDetailFailed.
                            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                            listener.onDetailSuccess(body.getInt("userId"));
                        } catch (JSONException | NullPointerException e) {
                            listener.onDetailFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and timeout failures also go through MxrRequest's timeout handling
                // before the failure callback.
                MxrRequest.timeOutError(context, error);
                listener.onDetailFailed();
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("uuid", MethodUtil.getInstance().getUUID(context));
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
