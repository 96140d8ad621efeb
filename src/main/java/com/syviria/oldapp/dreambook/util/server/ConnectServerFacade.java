package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.DataCollection;
import com.syviria.oldapp.dreambook.util.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend calls that many screens share: the network check and the device id.
 */
public class ConnectServerFacade extends BaseServer {

    private static ConnectServerFacade sInstance;

    public static synchronized ConnectServerFacade getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectServerFacade();
        }
        return sInstance;
    }

    /** @return the connected network, null when there is none */
    public NetworkInfo checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * asks the backend for a new device id for this device
     * @param type       the kind of device, "2" for Android
     * @param deviceMsg  MethodUtil.getDeviceMsg()
     */
    public void getDeviceID(final IServerGetDeviceListener listener, final String type, final String deviceMsg) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.GET_DEVICE_ID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.onGetFailed(ResponseHelper.getResponseHeader(response).getErrMsg());
                            return;
                        }
                        try {
                            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                            listener.onGetCompleted(body.getString("deviceId"));
                        } catch (JSONException | NullPointerException e) {
                            listener.onGetFailed("unreadable answer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onGetFailed(String.valueOf(error));
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("deviceMsg", deviceMsg);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /** the reading time of each book (seconds) since the last collect */
    private final Map<String, Integer> mBookDurations = new HashMap<>();

    /** the reader adds the time a book was open */
    public synchronized void addBookDurationData(Context context, String guid, int seconds) {
        Integer sum = mBookDurations.get(guid);
        mBookDurations.put(guid, (sum == null ? 0 : sum) + seconds);
    }

    /** the reading times go to the records that DataCollectService sends */
    public synchronized void collectBookDurationData(Context context) {
        for (Map.Entry<String, Integer> entry : mBookDurations.entrySet()) {
            DataCollection.getInstance().addRecord("duration", entry.getKey(), entry.getValue());
        }
        mBookDurations.clear();
    }

    /** a message page's address with who reads it: user id, device id, account type and name */
    public String getFinalUrl(String url, int userId, String deviceId, int userType, String userName) {
        return android.net.Uri.parse(url).buildUpon()
                .appendQueryParameter("uid", String.valueOf(userId))
                .appendQueryParameter("deviceId", deviceId == null ? "" : deviceId)
                .appendQueryParameter("userType", String.valueOf(userType))
                .appendQueryParameter("userName", userName == null ? "" : userName)
                .build().toString();
    }

    /** a tapped banner ({device id, banner id}) goes to the records that DataCollectService sends */
    public void collectBannerClickData(String[] data) {
        DataCollection.getInstance().addRecord("banner", data[1], System.currentTimeMillis());
    }
}
