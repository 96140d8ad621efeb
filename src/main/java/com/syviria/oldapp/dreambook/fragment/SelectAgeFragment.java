/*
 * Lets the child's age be picked from a list, then posts it to the server and stores it locally
 * whether or not the post succeeds. The host receives the outcome through onParentListener:
 * picking the prompt row blocks scrolling, and a finished save passes on the numeric age. The
 * enter button is disabled, with a spinner shown, while the request runs, and saved re-enables it.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.SelectAgeAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * The guide's age page (NavigationActivity): the child's age is chosen from the list and saved
 * with SAVE_AGE, and stored here as SelecteAgeActivity stores it (the preference "user_age", the
 * user's row; "upload_age" when the server did not take it); then the guide goes on.
 */
public class SelectAgeFragment extends Fragment implements View.OnClickListener {

    /** the guide that hosts the page */
    public interface onParentListener {
        /** an age was saved: swiping on is allowed and the next page shows */
        void setSliding(int mAge);

        /** no age is chosen: the guide stays on this page */
        void setCanNotScroll();
    }

    /**
     * Upper bound of the list: the rows run from 1 to 14 years, then one row stands for 15 and
     * over.
     */
    private static final int MOST_AGE = 15;

    private TextView ageText;
    private TextView enterMain;
    private MaterialProgressBar progressBar;
    private SelectAgeAdapter mAgeAdapter;
    private onParentListener mParent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement onParentListener, otherwise this cast throws ClassCastException.
        mParent = (onParentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_age, container, false);
        ageText = (TextView) view.findViewById(R.id.age_text);
        enterMain = (TextView) view.findViewById(R.id.enter_main);
        progressBar = (MaterialProgressBar) view.findViewById(R.id.exam_progressBar);
        enterMain.setOnClickListener(this);
        List<String> ages = new ArrayList<>();
        // Row 0 is the prompt text. With MOST_AGE at 15 the loop adds ages 1 to 14, and the last
        // row adds a plus sign, for 16 rows in all.
        ages.add(getString(R.string.please_choose_age));
        for (int age = 1; age < MOST_AGE; age++) {
            ages.add(age + getString(R.string.select_age_year));
        }
        ages.add(MOST_AGE + getString(R.string.select_age_year) + "+");
        mAgeAdapter = new SelectAgeAdapter(getContext(), ages, "", this);
        ((ListView) view.findViewById(R.id.lv_grade)).setAdapter(mAgeAdapter);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_grade_item) {
            // A row's tag is its display text, so the prompt row is recognised by comparing it
            // with the prompt string and becomes an empty choice.
            String age = (String) view.getTag();
            if (getString(R.string.please_choose_age).equals(age)) {
                age = "";
                mParent.setCanNotScroll();
            }
            ageText.setText(age);
            mAgeAdapter.notifyDataSetChanged(age);
        } else if (id == R.id.enter_main) {
            // An empty label means that nothing, or only the prompt, was chosen.
            if (ageText.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), R.string.please_choose_age_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Disabled so that a second tap cannot post the age again while the request runs.
            enterMain.setClickable(false);
            // Removing the year suffix leaves the bare number: the row for 8 gives "8", and the
            // last row gives "15+".
            saveAge(ageText.getText().toString().replace(getString(R.string.select_age_year), ""));
        }
    }

    /** age: "8", or "15+" which the server takes as 16 */
    private void saveAge(final String age) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response counts as uploaded only when ResponseHelper does not flag it
                        // as an error. A network failure also ends in saved, with uploaded false.
                        saved(age, !ResponseHelper.isErrorResponse(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                saved(age, false);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> params = new HashMap<>();
                // The choice is compared with MOST_AGE followed by a plus sign, and a match is
                // sent as MOST_AGE plus one; any other age is sent unchanged.
                params.put("age", age.equals(MOST_AGE + "+") ? String.valueOf(MOST_AGE + 1) : age);
                // The parameters pass through the request's encryptionBody to form the POST body.
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    private void saved(String age, boolean uploaded) {
        // If the fragment was detached before the reply arrived, nothing is stored and the parent
        // is not told.
        if (getActivity() == null) {
            return;
        }
        if (!uploaded) {
            // Marks the age as not yet sent. This class only ever sets the flag to true and never
            // clears it.
            PreferenceKit.putBoolean(getActivity(), "upload_age", true);
        }
        PreferenceKit.putString(getActivity(), "user_age", age);
        MXRDBManager.getInstance(getActivity()).updateUserAge(age);
        progressBar.setVisibility(View.GONE);
        enterMain.setClickable(true);
        // The plus is removed before parsing, so "15+" reaches the parent as 15.
        mParent.setSliding(Integer.parseInt(age.replace("+", "")));
    }
}
