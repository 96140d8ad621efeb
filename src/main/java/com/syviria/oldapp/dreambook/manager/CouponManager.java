/*
 * Fetches the logged-in user's coupon data from the backend in two ways: a count of usable coupons
 * shown in a tips view, and one page of a coupon list handed to an ILoadData listener. Both build
 * an MxrRequest, queue it on the shared VolleyManager and read the answer's Body field through
 * Cryption.decryption before parsing it. No state is kept between calls. To page through a list,
 * the caller passes the page number it wants.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The user's coupons.
 */
public class CouponManager {

    /**
     * Fixed page size sent as rows. With pages counted from 1, page 3 covers coupons 21 to 30 of
     * the list.
     */
    private static final int PAGE_ROWS = 10;

    /**
     * requestData calls netError for a backend error answer or a Volley failure, and loadData with
     * the parsed list otherwise.
     */
    public interface ILoadData {
        void loadData(List<CouponModel> list);

        void netError();
    }

    /** shows the tips view with the number of the user's usable coupons, hides it when none */
    public static void showCouPonTips(final Context context, final TextView tips) {
        // The view is hidden first, so a count from an earlier call is not left showing when the
        // user is logged out, the request fails or the count is zero.
        tips.setVisibility(View.GONE);
        // A logged-out user gets no request at all, and the view stays hidden.
        if (!MethodUtil.getInstance().isUserLogin(context)) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.COUPON_USABLE_COUNT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An error answer leaves the view hidden, and so does a network failure,
                        // whose listener below is empty.
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        try {
                            // A missing count key reads as 0 through optInt, which keeps the view
                            // hidden; a body that does not parse is caught below.
                            int count = new JSONObject(Cryption.decryption(response.optString("Body"))).optInt("count");
                            if (count > 0) {
                                // For a count of 3, the number 3 is formatted into the coupon_tips
                                // string before the view is shown.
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

    /**
     * one page (from 1) of the logged-in user's coupons with the status asked (0 usable); for an
     * order (forOrder) only those that fit it: its zone (-1 none), its kind (availableType) and its
     * amount (conditionNum, -1 any); type 0 asks every kind of coupon list
     */
    public static void requestData(boolean forOrder, int status, int type, int page, final ILoadData listener,
                                   int zoneId, int availableType, int conditionNum) {
        // For page 2, status 0 and type 0 the query is ?page=2&rows=10&status=0&type=0. It is
        // appended to COUPON_LIST as it stands, so that address must not already carry a query.
        String url = URLS.COUPON_LIST + "?page=" + page + "&rows=" + PAGE_ROWS + "&status=" + status + "&type=" + type;
        if (forOrder) {
            // The order filters are added only when forOrder is set. The values are sent
            // unchanged, so a -1 for the zone or the amount goes out literally.
            url += "&zoneId=" + zoneId + "&availableType=" + availableType + "&conditionNum=" + conditionNum;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    listener.netError();
                    return;
                }
                // The TypeToken subclass keeps the generic List<CouponModel> type at runtime,
                // which Gson needs to build CouponModel elements.
                Type list = new TypeToken<List<CouponModel>>() {
                }.getType();
                List<CouponModel> coupons = new Gson().fromJson(Cryption.decryption(response.optString("Body")), list);
                listener.loadData(coupons);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.netError();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
