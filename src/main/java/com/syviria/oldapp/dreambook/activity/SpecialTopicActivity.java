/*
 * Lists the zones returned by the zone search and opens a zone's books when one is tapped.
 * onCreate builds a RecyclerView bound to mZones and sends one GET request through VolleyManager.
 * The answer's Body is decrypted and its zones array is turned into SpecialTopic items, which are
 * appended to mZones before the adapter is told to redraw. A tap hands the zone's id and name to
 * BooksActivity.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The zones (the zone floors' "more"): the zones that the zone search offers, a zone opening
 * its books (BooksActivity).
 */
@Route(path = "/oldApp/SpecialTopicActivity")
public class SpecialTopicActivity extends ToolbarActivity implements SpecialTopicAdapter.SpecialTopicItemClickListener {

    /**
     * Shared by the adapter and the response handler, since the adapter is given this very list,
     * so zones added to it show after notifyDataSetChanged; it starts empty, so the list is blank
     * until the answer arrives.
     */
    private final ArrayList<SpecialTopic> mZones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.plain_title_special_topic);
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        final SpecialTopicAdapter adapter = new SpecialTopicAdapter(mZones, this, this);
        listView.setAdapter(adapter);
        ((ViewGroup) mToolbar.getParent()).addView(listView);
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SEARCH_TOPIC + "?keyWord=", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer that ResponseHelper reports as an error is dropped and leaves
                        // mZones empty.
                        if (ResponseHelper.isErrorResponse(response, SpecialTopicActivity.this)) {
                            return;
                        }
                        try {
                            // The Body string is decrypted by Cryption before parsing; a Body that
                            // is not JSON or has no zones array throws JSONException before any
                            // zone is added.
                            JSONArray zones = new JSONObject(Cryption.decryption(response.optString("Body"))).getJSONArray("zones");
                            for (int i = 0; i < zones.length(); i++) {
                                SpecialTopic zone = new SpecialTopic();
                                // zoneId becomes the recommend id that onSpecialTopicItemClick
                                // later sends as tagId; optInt gives 0 when a key is missing
                                // instead of throwing.
                                zone.setRecommendId(zones.getJSONObject(i).optInt("zoneId"));
                                zone.setSpecialTopicName(zones.getJSONObject(i).optString("zoneName"));
                                zone.setSpecialTopicImage(zones.getJSONObject(i).optString("zoneCover"));
                                zone.setCouponFlag(zones.getJSONObject(i).optString("couponFlag"));
                                zone.setVipFlag(zones.getJSONObject(i).optInt("vipFlag"));
                                mZones.add(zone);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to MxrRequest.timeOutError with this screen as context, and
                // mZones stays as it was.
                MxrRequest.timeOutError(SpecialTopicActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void onSpecialTopicItemClick(SpecialTopic specialTopic) {
        // BooksActivity receives the zone's recommend id as tagId and its name as tagName.
        startActivity(new Intent(this, BooksActivity.class).putExtra("tagId", specialTopic.getRecommendId())
                .putExtra("tagName", specialTopic.getSpecialTopicName()));
    }
}
