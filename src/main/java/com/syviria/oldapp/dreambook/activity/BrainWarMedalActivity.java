/*
 * Shows the quiz medals in a three-column grid, with the count from the ".metal_count" extra as
 * the toolbar subtitle. A GET request to the medal list address fills the adapter from the
 * response's decrypted body. Errors and timeouts are reported to the user, and the grid then stays
 * empty.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.QaMetalAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BrainMetal;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen of the quiz medals, opened from QAActivity with the number held (".metal_count"): the
 * medal list, loaded as QAActivity loads it.
 */
public class BrainWarMedalActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_plain_screen);
        setTitle(R.string.qa_medal_title);
        // The count comes from the caller and is not re-read from the response; it is 0 when the
        // extra is absent.
        mToolbar.setSubtitle(getString(R.string.qa_medal_count, getIntent().getIntExtra(".metal_count", 0)));
        RecyclerView medalList = new RecyclerView(this);
        medalList.setLayoutManager(new GridLayoutManager(this, 3));
        final QaMetalAdapter qaMetalAdapter = new QaMetalAdapter(this);
        medalList.setAdapter(qaMetalAdapter);
        ((ViewGroup) mToolbar.getParent()).addView(medalList);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.MEDAL_LIST, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BrainWarMedalActivity.this)) {
                            return;
                        }
                        try {
                            // The decrypted "Body" is a JSON object whose "medalVos" entry holds
                            // the medals.
                            JSONObject object = new JSONObject(Cryption.decryption(response.optString("Body")));
                            // The parsed list replaces the adapter's list, and the grid is redrawn
                            // only afterwards; a JSON failure skips both and leaves it empty.
                            qaMetalAdapter.setMetalList(BrainMetal.parseList(object, "medalVos"));
                            qaMetalAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors and timeouts are shown through MxrRequest's common handler.
                MxrRequest.timeOutError(BrainWarMedalActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
