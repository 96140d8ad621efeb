/*
 * Fetches the store's tag list and caches it as a JSON string under the key tags in the tag_list
 * preferences. A single instance, tied to the application context, serves the app. getTagList only
 * refreshes that cache and returns nothing, so code that shows the tags reads the stored string
 * itself.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the store's book tags (name and number of books) for the bookstore and keeps the last
 * list in the preferences "tag_list", so the store has them without the network.
 */
public class TagListManager {

    /**
     * These are public, so code that reads the cached tags uses the same preference file and key.
     */
    public static final String PREFS = "tag_list";
    public static final String KEY_TAGS = "tags";

    private static TagListManager sInstance;
    /**
     * This is the application context from the first getInstance call; contexts passed in later
     * calls are ignored.
     */
    private final Context mContext;

    private TagListManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The method is synchronized, so two threads calling it at the same moment still share one
     * instance.
     */
    public static synchronized TagListManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagListManager(context);
        }
        return sInstance;
    }

    public void getTagList() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_TAG_LIST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            // After an error answer, as after a network failure, the previously
                            // cached tags stay in place.
                            return;
                        }
                        try {
                            // The text is parsed as a JSONArray before saving, so only a body that
                            // is a JSON array replaces the cached list; anything else is caught
                            // and the old list stays.
                            JSONArray tags = new JSONArray(Cryption.decryption(response.optString("Body")));
                            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                    .putString(KEY_TAGS, tags.toString()).apply();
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
