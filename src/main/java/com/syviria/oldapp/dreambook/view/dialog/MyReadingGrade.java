/*
 * Fetches the reading coins and the defeat ratio with one GET when the view is built, and fills
 * three text views from the decrypted body; the close text dismisses. setmContext should be called
 * before showing, since that context is what the error check receives. The level is computed
 * locally from the coins, not read from the server.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reading level: the reading coins, the level they give (one a 500 coins, at most
 * LV5, as on the "my" page) and the share of readers the user beats.
 */
public class MyReadingGrade extends DialogFragment {

    private static final String USER_ID = "userId";
    private static final String DEVICE_ID = "deviceId";
    /**
     * Level = coins / 500 + 1, capped at 5, with negative coins taken as 0. So 0 or 499 coins give
     * LV1, 500 gives LV2, and 2000 or more give LV5.
     */
    private static final int COINS_A_LEVEL = 500;
    private static final int MAX_LEVEL = 5;

    private Context mContext;
    private TextView mLevelView, mCoinView, mRatioView;

    public static MyReadingGrade newInstance(int userId, String deviceId) {
        MyReadingGrade dialog = new MyReadingGrade();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        args.putString(DEVICE_ID, deviceId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog and its view are made, to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.vipCustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_reading_grade, container, false);
        mLevelView = (TextView) view.findViewById(R.id.tv_grade_level);
        mCoinView = (TextView) view.findViewById(R.id.tv_grade_coin);
        mRatioView = (TextView) view.findViewById(R.id.tv_grade_ratio);
        view.findViewById(R.id.tv_grade_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        loadGrade();
        return view;
    }

    private void loadGrade() {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.MYCOIN_READ, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the dialog has closed. isAdded guards
                        // getString and the views, which need an attached fragment.
                        if (!isAdded() || ResponseHelper.isErrorResponse(response, mContext)) {
                            return;
                        }
                        try {
                            JSONObject result = new JSONObject(Cryption.decryption(response.optString("Body")));
                            // getInt throws when a key is missing or is not a number. The catch
                            // then shows the network error in the ratio line, after any lines
                            // already filled.
                            int coinNum = result.getInt("coinNum");
                            mLevelView.setText("LV" + Math.min(MAX_LEVEL, Math.max(0, coinNum) / COINS_A_LEVEL + 1));
                            mCoinView.setText(getString(R.string.grade_read_coins, coinNum));
                            mRatioView.setText(getString(R.string.grade_defeat_ratio, result.getInt("ratio")));
                        } catch (JSONException e) {
                            mRatioView.setText(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure of any kind puts the error text in the ratio line; the level
                // and coin lines keep their layout values.
                if (isAdded()) {
                    mRatioView.setText(R.string.network_error);
                }
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
