/*
 * Loads every label group from the server into a shared list, with each label marked selected or
 * not. Taps toggle a label's mark in place. Leaving the screen gathers the selected labels and
 * returns them with RESULT_OK under "list". The mLoaded flag keeps a failed or unfinished load
 * from returning anything.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.LabelAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.ChildLabel;
import com.syviria.oldapp.dreambook.model.ParentLabel;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The label groups with the labels the user follows selected (LabelAdapter); a tap selects a
 * label or takes it back. Leaving hands the selected ones back to the caller under "list"
 * (RESULT_OK), which saves them; nothing when they could not be loaded.
 */
public class EditMyLabelActivity extends ToolbarActivity {

    /**
     * Shared with LabelAdapter, which draws this same list, so filling it and calling
     * notifyDataSetChanged updates the screen.
     */
    private final ArrayList<ParentLabel> mGroups = new ArrayList<>();
    private LabelAdapter mAdapter;
    /**
     * Set only after the whole response has parsed; finish() checks it before returning a result.
     */
    private boolean mLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.my_title_edit_my_label);
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LabelAdapter(this, mGroups);
        mAdapter.setOnLabelItemClickListener(new LabelAdapter.OnLabelItemClickListener() {
            @Override
            public void onLabelItemClick(View view, Object tag) {
                ChildLabel label = (ChildLabel) tag;
                // Toggles the mark: 1 becomes 0, and any other value becomes 1.
                label.setSelected(label.getSelected() == 1 ? 0 : 1);
                // The whole list is redrawn because the adapter is not told which row changed.
                mAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(mAdapter);
        ((ViewGroup) mToolbar.getParent()).addView(listView);
        // The request goes out after the adapter is attached, so the response can fill the list
        // directly.
        loadLabels();
    }

    private void loadLabels() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_ALL_LABEL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, EditMyLabelActivity.this)) {
                            return;
                        }
                        try {
                            // The decrypted "Body" is a JSON array with one object per label
                            // group.
                            JSONArray array = new JSONArray(Cryption.decryption(response.optString("Body")));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject group = array.getJSONObject(i);
                                ParentLabel parent = new ParentLabel();
                                parent.setParentAttentionName(group.optString("parentAttentionName"));
                                parent.setParentAttentionIcon(group.optString("parentAttentionIcon"));
                                // A missing colour component reads as 0 through optInt.
                                parent.setRgb(group.optInt("rRgb"), group.optInt("gRgb"), group.optInt("bRgb"));
                                JSONArray children = group.getJSONArray("attentions");
                                for (int j = 0; j < children.length(); j++) {
                                    ChildLabel label = new ChildLabel();
                                    label.setAttentionId(children.getJSONObject(j).optInt("attentionId"));
                                    label.setAttentionName(children.getJSONObject(j).optString("attentionName"));
                                    // "selected" from the server marks labels already followed: 1
                                    // shows as selected.
                                    label.setSelected(children.getJSONObject(j).optInt("selected"));
                                    parent.getChildLabelList().add(label);
                                }
                                // A group is appended only after all its labels parsed. A failure
                                // in a later group leaves the earlier ones in the list but mLoaded
                                // false.
                                mGroups.add(parent);
                            }
                            // Set before the redraw, and reached only if no JSONException was
                            // thrown for any group.
                            mLoaded = true;
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(EditMyLabelActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void finish() {
        // Without a full load no result is set, so the caller gets the default cancelled result
        // and saves nothing.
        if (!mLoaded) {
            super.finish();
            return;
        }
        // Walks the groups and labels in display order and keeps those marked 1. For example,
        // groups [A(1,0), B(1)] return two labels: A's first and B's.
        ArrayList<ChildLabel> chosen = new ArrayList<>();
        for (ParentLabel group : mGroups) {
            for (ChildLabel label : group.getChildLabelList()) {
                if (label.getSelected() == 1) {
                    chosen.add(label);
                }
            }
        }
        // setResult has to come before super.finish() for the caller to receive the list.
        setResult(RESULT_OK, new Intent().putExtra("list", chosen));
        super.finish();
    }
}
