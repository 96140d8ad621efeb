package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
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
}
