package com.syviria.collection.server;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.ResponseHeader;

import org.json.JSONObject;

/**
 * Reads the envelope of a backend answer: {"Header":{"ErrCode","ErrMsg"},"Body":"..."}.
 */
public class ResponseHelper {

    /** true when the answer has no header or a non-zero ErrCode */
    public static boolean isErrorResponse(JSONObject response) {
        return getResponseHeader(response).getErrCode() != 0;
    }

    public static boolean isErrorResponse(JSONObject response, Context context) {
        return isErrorResponse(response);
    }

    /** the header; a missing one reads as error -1 */
    public static ResponseHeader getResponseHeader(JSONObject response) {
        JSONObject header = response == null ? null : response.optJSONObject("Header");
        if (header == null) {
            return new ResponseHeader(-1, "");
        }
        return new ResponseHeader(header.optInt("ErrCode", -1), header.optString("ErrMsg"));
    }
}
