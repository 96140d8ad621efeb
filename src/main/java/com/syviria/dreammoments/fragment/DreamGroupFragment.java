/*
 * Shows the posts kept on this device for the logged-in user as a plain text list. The ListView is
 * made in onCreateView and filled by refreshData. refreshData reads the user's cache file through
 * DreamGroupCacheDataUtilOperate, turns each entry of its "list" array into a Dynamic through
 * OperateJsonObject, and shows it as "userName: content".
 */
package com.syviria.dreammoments.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syviria.dreammoments.model.Dynamic;
import com.syviria.dreammoments.util.DreamGroupCacheDataUtilOperate;
import com.syviria.dreammoments.util.OperateJsonObject;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dream circle's posts that this device keeps for the user (DYNAMIC_LOCAL_DATA_FILE), one
 * row a post.
 */
public class DreamGroupFragment extends Fragment {

    private ListView mList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mList = new ListView(getContext());
        refreshData();
        return mList;
    }

    public void scrollToFirstPosition() {
        if (mList != null) {
            mList.setSelection(0);
        }
    }

    /** reads the kept posts again */
    public void refreshData() {
        // Before onCreateView there is no list to fill, so a call from outside does nothing then.
        if (mList == null) {
            return;
        }
        int userId = MXRDBManager.getInstance(getContext()).getLoginUserID();
        List<String> rows = new ArrayList<>();
        try {
            // With no cache file the text is "", which the JSONObject constructor rejects; the
            // catch below then leaves rows empty and an empty list is shown.
            JSONArray posts = new JSONObject(DreamGroupCacheDataUtilOperate.getDataFromCache(
                    String.format(MXRConstant.DYNAMIC_LOCAL_DATA_FILE, userId))).optJSONArray("list");
            for (int i = 0; posts != null && i < posts.length(); i++) {
                Dynamic dynamic = OperateJsonObject.getDynamicFromJsonObject(posts.optJSONObject(i));
                rows.add(dynamic.getUserName() + ": " + dynamic.getContent());
            }
        } catch (Exception e) {
            // no posts kept yet
        }
        // A new adapter is set on each call, replacing whatever rows were shown before.
        mList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}
