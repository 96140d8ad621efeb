/*
 * Runs a paged keyword search and routes the decrypted answer to an ILoadData callback according
 * to the type. A course search goes to loadClassData, every other search to loadALL, and any
 * failure to loadFailue. searchAll keeps no state, so the caller passes the page it wants each
 * time.
 */
package com.syviria.oldapp.dreambook.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The search of books, courses and zones (URLS.SEARCH_TOPIC), a page at a time (from 1).
 */
public class SearchManager {

    public interface ILoadData {
        void loadBookData(List<StoreBook> booksList);

        /** one page of courses; more is true while further pages follow */
        void loadClassData(GsSearchClass gsClass, boolean more);

        void loadZoneData(ArrayList<SpecialTopic> specialTopicList);

        void loadFailue();

        /** result is the answer's JSON as it came, gsSearchAll the same parsed */
        void loadALL(String result, GsSearchAll gsSearchAll);
    }

    /**
     * Searches everything for the key word (type null) or only the courses (type "course"), and
     * hands the page to the listener; a failed request calls loadFailue.
     */
    public void searchAll(int page, String keyWord, final String type, final ILoadData listener) {
        String url;
        try {
            // The key word is URL-encoded in UTF-8 so spaces and non-ASCII text survive in the
            // query, and a null word becomes empty. For example, page 2, the word "sea star" and
            // type null give ?keyWord=sea+star&type=all&page=2.
            url = URLS.SEARCH_TOPIC + "?keyWord=" + URLEncoder.encode(keyWord == null ? "" : keyWord, "UTF-8")
                    + "&type=" + (type == null ? "all" : type) + "&page=" + page;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it does, it reports a failure and sends nothing.
            listener.loadFailue();
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.loadFailue();
                            return;
                        }
                        String result = Cryption.decryption(response.optString("Body"));
                        // The constant is on the left of equals, so a null type falls through to
                        // the all-results path without an exception.
                        if ("course".equals(type)) {
                            GsSearchClass gsClass;
                            boolean more;
                            try {
                                gsClass = new Gson().fromJson(result, GsSearchClass.class);
                                // The same text is parsed twice: Gson fills the model, and the
                                // JSON object supplies hasNextPage, which reads as false when it
                                // is missing.
                                more = new JSONObject(result).optBoolean("hasNextPage");
                            } catch (Exception e) {
                                listener.loadFailue();
                                return;
                            }
                            // The listener is called outside the try, so an exception thrown
                            // inside the listener is not reported as a parse failure.
                            listener.loadClassData(gsClass, more);
                            return;
                        }
                        GsSearchAll gsSearchAll;
                        try {
                            // Any exception Gson throws on text that does not fit GsSearchAll is
                            // turned into loadFailue.
                            gsSearchAll = new Gson().fromJson(result, GsSearchAll.class);
                        } catch (Exception e) {
                            listener.loadFailue();
                            return;
                        }
                        // The listener gets the raw text as well as the model and can read from it
                        // fields the model does not hold.
                        listener.loadALL(result, gsSearchAll);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.loadFailue();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
