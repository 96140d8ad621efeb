package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.ChildLabel;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The labels the user follows, each one ticked; leaving hands the ones still ticked back to
 * the caller under "list" (RESULT_OK), which saves them; nothing when they could not be loaded.
 */
public class EditMyLabelActivity extends ToolbarActivity {

    private final ArrayList<ChildLabel> mLabels = new ArrayList<>();
    private final ArrayList<CheckBox> mBoxes = new ArrayList<>();
    private LinearLayout mListView;
    private boolean mLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.my_title_edit_my_label);
        mListView = (LinearLayout) mToolbar.getParent();
        loadLabels();
    }

    private void loadLabels() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_MY_LABEL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, EditMyLabelActivity.this)) {
                            return;
                        }
                        try {
                            JSONArray array = new JSONArray(Cryption.decryption(response.optString("Body")));
                            mLoaded = true;
                            for (int i = 0; i < array.length(); i++) {
                                ChildLabel label = new ChildLabel();
                                label.setAttentionId(array.getJSONObject(i).optInt("attentionId"));
                                label.setAttentionName(array.getJSONObject(i).optString("attentionName"));
                                CheckBox box = new CheckBox(EditMyLabelActivity.this);
                                box.setText(label.getAttentionName());
                                box.setChecked(true);
                                mListView.addView(box);
                                mLabels.add(label);
                                mBoxes.add(box);
                            }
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
        if (!mLoaded) {
            super.finish();
            return;
        }
        ArrayList<ChildLabel> chosen = new ArrayList<>();
        for (int i = 0; i < mLabels.size(); i++) {
            if (mBoxes.get(i).isChecked()) {
                chosen.add(mLabels.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("list", chosen));
        super.finish();
    }
}
