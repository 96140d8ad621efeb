/*
 * Asks the server for the logged-in user's info, decrypts the Body of a successful reply and
 * copies its VIP and present fields into the shared UserCacheManage. refreshUserInfo only builds a
 * GET request and queues it with VolleyManager, so save runs later in the response callback, not
 * before refreshUserInfo returns. Nothing is sent for a guest, and an error reply or an empty
 * error callback leaves the cache as it was.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Refreshes the logged-in user's VIP state (GET_USER_INFO_NEW) into UserCacheManage: the flag,
 * the present, and for a VIP its dates and days left.
 */
public class UserVipManager {

    /**
     * Milliseconds in one day (86,400,000), the divisor that turns the time left until endDate
     * into days.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static void refreshUserInfo(Context context) {
        // A guest sends no request and keeps whatever VIP values are already cached.
        if (!MethodUtil.getInstance().isUserLogin(context)) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO_NEW, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            return;
                        }
                        try {
                            // An exception from the decryption or from parsing the JSON is caught
                            // below, so save is skipped and the cache stays unchanged.
                            save(new JSONObject(Cryption.decryption(response.optString("Body"))));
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

    private static void save(JSONObject info) {
        UserCacheManage cache = UserCacheManage.get();
        int vipFlag = info.optInt("vipFlag");
        int hasPresent = info.optInt("hasPresent");
        // Dates and days left are written only for a VIP; for any other flag the earlier cached
        // dates and days stay as they were.
        if (vipFlag == 1) {
            String endDate = info.optString("endDate");
            cache.setVipStartDate(info.optString("startDate"));
            cache.setVipEndDate(endDate);
            try {
                // endDate must match yyyy-MM-dd HH:mm:ss and is read in the device's default time
                // zone; on a ParseException the dates are still stored but the days left are not
                // updated.
                Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endDate);
                // Partial days round up: with 36 hours left, 129,600,000 / 86,400,000 = 1.5,
                // stored as 2; 12 hours past the end gives -0.5, stored as 0; a day and a half
                // past gives -1.
                cache.setVipOverDays((int) Math.ceil((end.getTime() - System.currentTimeMillis()) / (double) DAY_MS));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Stored for every reply; optInt gives 0 when the key is missing, so a reply without
        // vipFlag clears the flag.
        cache.setVipFlag(vipFlag);
        // presentDays is stored only when hasPresent is 1; otherwise the earlier cached count
        // stays.
        if (hasPresent == 1) {
            cache.setPresentDays(info.optInt("presentDays"));
        }
        cache.setHasPresent(hasPresent);
    }
}
