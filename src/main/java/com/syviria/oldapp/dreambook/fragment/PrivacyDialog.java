/*
 * Shows a privacy consent dialog whose four views are bound in initView and all routed to the one
 * onClick handler. The two protocol links open the agreement, either in a WebsiteViewDialog or in
 * a separate web activity, and Quit finishes the hosting activity. Agree closes the dialog and
 * branches on login state. A logged-in user's consent is posted to the server through save() and
 * recorded locally under the "privacy" preference. A guest is sent to quick mobile login and the
 * host activity is finished.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;
import com.syviria.oldapp.dreambook.activity.X5PrivacyWebActivity;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog;

import org.json.JSONObject;

public class PrivacyDialog extends DialogFragment implements View.OnClickListener {
    private TextView tvUserProtocol;
    private TextView tvUserProtocol2;
    private Button btnQuit;
    private Button btnAgree;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given because the view becomes the dialog's content, not a child of an
        // existing layout.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_privacy, null, false);
        Dialog dialog = new Dialog(getContext());
        // Views are bound before the dialog is returned, so onClick can rely on every field being
        // set.
        initView(contentView);
        dialog.setContentView(contentView);
        // Colour value 0 is fully transparent, so the default dialog window background is removed
        // and only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Only taps outside the dialog are blocked; setCancelable is not changed here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void initView(View view) {
        tvUserProtocol = view.findViewById(R.id.tvUserProtocol);
        tvUserProtocol2 = view.findViewById(R.id.tvUserProtocol2);
        btnQuit = view.findViewById(R.id.btnQuit);
        btnAgree = view.findViewById(R.id.btnAgree);
        tvUserProtocol.setOnClickListener(this);
        tvUserProtocol2.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnQuit) {
            getActivity().finish();
        } else if (id == R.id.btnAgree) {
            dismiss();
            // Login state decides whether consent can be stored on the server now or whether the
            // user must log in first.
            boolean isLogin = MethodUtil.getInstance().isUserLogin(getActivity());
            if (isLogin) {
                save();
                // The flag is written right after the request is queued, not in its response
                // listener, so it does not depend on the POST succeeding.
                PreferenceKit.putInt(getContext(), "privacy", 1);
            } else {
                // The host activity is finished straight after launching login, and the privacy
                // flag is not written on this path.
                startActivityForResult(new Intent(getActivity(), MobileQuickLoginActivity.class), 1);
                getActivity().finish();
            }
        } else if (id == R.id.tvUserProtocol) {
            showWebsite(getActivity(), URLS.AGREEMENT_WEBSITE, getResources().getString(R.string.user_protocol));
        } else if (id == R.id.tvUserProtocol2) {
            startActivity(new Intent(getActivity(), X5PrivacyWebActivity.class));
        }
    }


    private void showWebsite(Context context, String url, String title) {
        // A null or empty url opens nothing, since TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(url)) {
            new WebsiteViewDialog(context, url, title).show();
        }
    }


    private void save() {
        // Sends a POST with no request body to the policy-save endpoint, queued on the shared
        // VolleyManager; nothing waits for the reply.
        MxrRequest stringRequest = new MxrRequest(Request.Method.POST, URLS.POLICY_SAVE, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Error responses are dropped without retry or user feedback.
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String body = response.optString("Body");
                Cryption.decryption(body);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance().addRequest(stringRequest);
    }
}
