package com.syviria.oldapp.dreambook.util.api.notice;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * The backend's notices: the user's unread count, kept as ".unread_count_all" + user id.
 */
public class NoticeApi {

    public interface OnNoticeApiCallBack {
        void onResponse(Object response);

        void onErrorResponse();
    }

    public static void getNoticeUnReadCount(final Context context, final int userId,
                                            final OnNoticeApiCallBack callBack) {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.NOTICE_UNREAD_COUNT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            callBack.onErrorResponse();
                            return;
                        }
                        try {
                            JSONObject data = new JSONObject(Cryption.decryption(response.optString("Body")));
                            int count = data.optInt("unreadCount");
                            PreferenceKit.putInt(context, ".unread_count_all" + userId, count);
                            callBack.onResponse(count);
                        } catch (Exception e) {
                            callBack.onErrorResponse();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onErrorResponse();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
