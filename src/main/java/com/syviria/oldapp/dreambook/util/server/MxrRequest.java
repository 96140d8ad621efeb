package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.Cryption;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to the backend: its answer is the JSON envelope; a body is sent through
 * encryptionBody.
 */
public class MxrRequest extends JsonObjectRequest {

    private static final int TIMEOUT_MS = 15000;

    public MxrRequest(int method, String url, JSONObject jsonRequest,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /** the parameters as JSON, in the backend's encoding */
    protected byte[] encryptionBody(Map<String, Object> params) {
        return encryptionBody(new JSONObject(params).toString());
    }

    /** JSON text as the body, in the backend's encoding */
    protected byte[] encryptionBody(String json) {
        return Cryption.encryptionToStr(json, true).getBytes(Charset.forName("UTF-8"));
    }

    /** tells the backend who asks (RequestHelper) */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(RequestHelper.HEADER, RequestHelper.getHeaderKey());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "text/plain; charset=utf-8";
    }

    /**
     * tells the user that the backend could not be reached or did not answer in time
     * @return whether it told the user (the error was one of those)
     */
    public static boolean timeOutError(Context context, VolleyError error) {
        if (context == null) {
            return false;
        }
        int message = error instanceof TimeoutError ? R.string.network_timeout : R.string.network_errors;
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
