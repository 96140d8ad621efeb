/*
 * Adds books to or removes books from the signed-in user's collection with a POST to the backend.
 * Both public calls go through send, which wraps the caller's listeners so either may be null and
 * posts the GUIDs as one encrypted body field. The calls return at once, and results come later on
 * the Volley listeners.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's collected books on the backend (the shelf of the account): add one, cancel some.
 * The backend knows the user from the request's key (RequestHelper). Null listeners are allowed.
 */
public class CollectUtils {

    public static void collectAdd(Context context, String guid,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        send(URLS.COLLECT_ADD, guid, listener, errorListener);
    }

    public static void collectCancel(Context context, String[] guids,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null or empty array sends nothing and calls neither listener, so a caller waiting for
        // a callback gets none.
        if (guids == null || guids.length == 0) {
            return;
        }
        // Several GUIDs go in one request: {"a","b"} is posted as "a,b".
        send(URLS.COLLECT_CANCEL, TextUtils.join(",", guids), listener, errorListener);
    }

    /** posts the GUIDs, comma-separated, as "bookGuids" */
    private static void send(String url, final String guids,
                             final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        MxrRequest request = new MxrRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure is logged, even when the caller passed no error listener.
                MXRDebug.print("collect: " + error);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("bookGuids", guids);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
