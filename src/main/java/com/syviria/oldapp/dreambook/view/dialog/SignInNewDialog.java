/*
 * Reads the sign-in figures from its argument Bundle into three text views and enables the sign
 * button only when hasSign is false. A tap on the button disables it and posts a SIGN request
 * through VolleyManager carrying the user id, the device id, way number 10 and the coin count.
 * Success shows a GatherGoldDialog and closes the dialog; a rejected response or a network error
 * re-enables the button and shows a toast. The close image just dismisses.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The daily sign-in offer of the main screen (arguments from NEW_SING_IN: hasSign, coinNum,
 * signDayNum, signRules, vipFlag): the days signed in a row, today's coins, the rules; "sign in"
 * signs through SIGN and shows the coins gained.
 */
public class SignInNewDialog extends DialogFragment implements View.OnClickListener {

    private int mCoinNum;
    private View mSignButton;

    public static SignInNewDialog newInstance() {
        return new SignInNewDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in_new, container, false);
        // With no argument Bundle, an empty one is used, so every field falls back to its default:
        // 0 coins and days, null rules, vipFlag 0 (the plain coin text) and hasSign false (button
        // enabled).
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mCoinNum = args.getInt("coinNum");
        ((TextView) view.findViewById(R.id.tv_sign_days)).setText(getString(R.string.sign_in_days, args.getInt("signDayNum")));
        ((TextView) view.findViewById(R.id.tv_sign_coins)).setText(getString(
                args.getInt("vipFlag") == 1 ? R.string.sign_in_coins_vip : R.string.sign_in_coins, mCoinNum));
        ((TextView) view.findViewById(R.id.tv_sign_rules)).setText(args.getString("signRules"));
        mSignButton = view.findViewById(R.id.btn_sign_in);
        // hasSign true means today's sign-in is already done, so the button starts disabled.
        mSignButton.setEnabled(!args.getBoolean("hasSign"));
        mSignButton.setOnClickListener(this);
        view.findViewById(R.id.iv_sign_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_in) {
            // The button is disabled at once so that a second tap cannot send a second request
            // while this one runs; failed turns it back on.
            mSignButton.setEnabled(false);
            signIn(getActivity());
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void signIn(final Context context) {
        // userId and deviceId are read once, when the button is tapped, and getBody sends these
        // final copies.
        final int userId = MXRDBManager.getInstance(context).getLoginUserID();
        final String deviceId = DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId));
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SIGN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success needs both a non-error response and a Body that decrypts to the quoted
                // text "True", quotes included; anything else goes to failed.
                boolean signed = !ResponseHelper.isErrorResponse(response)
                        && "\"True\"".equals(Cryption.decryption(response.optString("Body")));
                if (signed) {
                    new GatherGoldDialog(context, context.getString(R.string.sign_in_gained, mCoinNum));
                    dismissAllowingStateLoss();
                } else {
                    failed(context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failed(context);
            }
        }) {
            @Override
            public byte[] getBody() {
                // The parameters are built when Volley asks for the body and are encoded through
                // MxrRequest's encryptionBody; mCoinNum is read at that moment.
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                params.put("deviceId", deviceId);
                params.put("wayNo", 10);
                params.put("coinNum", mCoinNum);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * Both the rejected response and the network error come here, so the button comes back and the
     * user can try again.
     */
    private void failed(Context context) {
        mSignButton.setEnabled(true);
        Toast.makeText(context, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
    }
}
