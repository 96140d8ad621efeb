/*
 * Requests the week's challenge ranking and hands the listener either the parsed GsRank or null.
 * Nothing is kept between calls: each getRank call creates a new MxrRequest and queues it on
 * VolleyManager.
 */
package com.syviria.oldapp.dreambook.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.gson.GsRank;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * This week's challenge ranking with the logged-in user's own row (the backend knows the user
 * from the request's header, RequestHelper).
 */
public class RankManager {

    public interface IRank {
        /** null when the ranking could not be had or nobody is ranked yet */
        void onRank(GsRank rank);
    }

    /**
     * The listener gets null for an error answer or a network failure, and the parsed ranking
     * otherwise.
     */
    public void getRank(final IRank listener) {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.WEEKLY_RANK, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.onRank(null);
                            return;
                        }
                        // The Body is passed through Cryption.decryption, and Gson maps the result
                        // onto GsRank.
                        GsRank rank = new Gson().fromJson(Cryption.decryption(response.optString("Body")), GsRank.class);
                        // A ranking whose info list is empty is reported as null, the same as a
                        // failure, so the listener cannot tell the two apart.
                        listener.onRank(rank.getQaChallengeRankingInfoList().isEmpty() ? null : rank);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRank(null);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
