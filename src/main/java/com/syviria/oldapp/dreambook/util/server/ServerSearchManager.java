/*
 * Fetches the search's hot keywords with one GET request and hands them to a listener. getKeywords
 * queues an MxrRequest on VolleyManager; its answer envelope is checked by ResponseHelper, then
 * its decrypted "Body" is read as a JSON array of strings. Callers get either the list or an error
 * text.
 */
package com.syviria.oldapp.dreambook.util.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The search's hot keywords from the backend, most searched first.
 */
public class ServerSearchManager {

    public interface IServerKeywordsListener {
        void onAccessKeywordCompleted(ArrayList<String> keywords);

        void onAccessKeywordFailed(String error);
    }

    private static ServerSearchManager sInstance;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized ServerSearchManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServerSearchManager();
        }
        return sInstance;
    }

    public void getKeywords(final IServerKeywordsListener listener) {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SEARCH_HOT_KEYWORDS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An envelope the backend marks as an error ends here with the header's
                        // message, and its body is never read.
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.onAccessKeywordFailed(ResponseHelper.getResponseHeader(response).getErrMsg());
                            return;
                        }
                        try {
                            // The body is decrypted text that must parse as an array; for example,
                            // ["a","b"] yields a list of two in that order.
                            JSONArray array = new JSONArray(Cryption.decryption(response.optString("Body")));
                            ArrayList<String> keywords = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                keywords.add(array.getString(i));
                            }
                            listener.onAccessKeywordCompleted(keywords);
                        } catch (Exception e) {
                            listener.onAccessKeywordFailed(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures such as a timeout or no connection arrive here instead of as
                // an envelope.
                listener.onAccessKeywordFailed(String.valueOf(error));
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
