package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * The user's coupons.
 */
public class CouponManager {

    /** shows the tips view with the number of the user's usable coupons, hides it when none */
    public static void showCouPonTips(final Context context, final TextView tips) {
        tips.setVisibility(View.GONE);
        if (!MethodUtil.getInstance().isUserLogin(context)) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.COUPON_USABLE_COUNT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        try {
                            int count = new JSONObject(Cryption.decryption(response.optString("Body"))).optInt("count");
                            if (count > 0) {
                                tips.setText(context.getString(R.string.coupon_tips, count));
                                tips.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
