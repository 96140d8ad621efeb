/*
 * Wraps three backend calls of the tool store: a paged tool list, the user's diamond count and a
 * tool purchase. Each call is queued on VolleyManager as an MxrRequest and reports to its own
 * listener interface. No state is kept between calls. The list and the count are read from the
 * Body field after Cryption.decryption, while the purchase only checks whether the answer is an
 * error.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.gson.GsTools;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import java.util.HashMap;
import java.util.List;

/**
 * The tool store's requests: the tools page by page, the user's diamonds, and buying a tool
 * with diamonds (the backend takes its price and refuses when the diamonds are too few).
 */
public class ToolStoreManager {

    /**
     * Each request asks for at most 10 tools per page.
     */
    private static final int PAGE_ROWS = 10;

    /**
     * hasMore comes straight from the backend's answer and tells the caller whether to ask for the
     * next page.
     */
    public interface ILoadData {
        void onTools(List<GsTools.ToolModel> toolModels, boolean hasMore);

        void onError();
    }

    /**
     * Receives either the diamond count read from the user info or a failure.
     */
    public interface Imxz {
        void onMxz(int mxz);

        void onMxzFailure();
    }

    public interface IBuy {
        void onBuySuccess();

        void onBuyFailure();
    }

    public void getTools(int page, final ILoadData listener) {
        // For example, page 1 gives TOOLS_LIST followed by ?page=1&rows=10.
        String url = URLS.TOOLS_LIST + "?page=" + page + "&rows=" + PAGE_ROWS;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    listener.onError();
                    return;
                }
                // Gson maps the decrypted Body onto GsTools, whose list and more flag go to the
                // listener together.
                GsTools tools = new Gson().fromJson(Cryption.decryption(response.optString("Body")), GsTools.class);
                listener.onTools(tools.getList(), tools.isHasMore());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /** the logged-in user's diamonds, from the user info */
    public void getCurrentMxz(Context context, final Imxz listener) {
        // The stored login user ID is turned into text, passed through Cryption.encryption and
        // Base64-encoded, and the result is added to the end of GET_USER_INFO.
        String userId = String.valueOf(MXRDBManager.getInstance(context).getLoginUserID());
        // Any line breaks in the Base64 text are stripped, because they cannot be placed in a URL.
        String param = Base64.encode(Cryption.encryption(userId, true)).replace("\r", "").replace("\n", "");
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO + param, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    listener.onMxzFailure();
                    return;
                }
                try {
                    // Unlike optInt, getInt throws when userMXZ is missing or is not a number, so
                    // an incomplete answer reports a failure rather than 0 diamonds.
                    listener.onMxz(new JSONObject(Cryption.decryption(response.optString("Body"))).getInt("userMXZ"));
                } catch (JSONException e) {
                    listener.onMxzFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onMxzFailure();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    /** the backend knows the buyer from the request's header (RequestHelper) */
    public void buyTool(Context context, final GsTools.ToolModel tool, final IBuy listener) {
        // Only success or failure is reported. The new diamond balance is not passed on, and the
        // caller can fetch it again with getCurrentMxz.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.BUY_TOOL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    listener.onBuyFailure();
                } else {
                    listener.onBuySuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onBuyFailure();
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is built when Volley asks for it, so the tool's id is read at send
                // time. encryptionBody is inherited from the request class and turns the map into
                // the bytes sent.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("toolId", tool.getId());
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
