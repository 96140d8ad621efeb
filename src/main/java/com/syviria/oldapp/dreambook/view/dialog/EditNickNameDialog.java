/*
 * Changes the user's nickname. The confirm button checks the trimmed text, and save posts it to
 * the server. On success, the local user record, the opening screen's name rows and a toast are
 * updated before the dialog closes. The owner activity set in the constructor is the screen that
 * showName later writes into.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the nickname: the new name goes to the backend, then into the local user and the
 * personal info screen's name rows.
 */
public class EditNickNameDialog extends Dialog {

    /** the longest nickname the backend takes */
    private static final int MAX_LENGTH = 12;

    private final String mNickName;
    private EditText mEditText;

    public EditNickNameDialog(Context context, String nickName) {
        super(context, R.style.vipCustomDialog);
        mNickName = nickName;
        // the dialog's own context is a theme wrapper: the name rows are the opening screen's
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_nickname);
        mEditText = (EditText) findViewById(R.id.et_nickname);
        mEditText.setText(mNickName);
        findViewById(R.id.tv_nickname_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_nickname_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEditText.getText().toString().trim();
                // A name of only spaces trims to empty, and a name of 13 or more Java chars is
                // refused too; in both cases the dialog stays open. For example, "  Ann  " becomes
                // "Ann" and passes.
                if (TextUtils.isEmpty(name) || name.length() > MAX_LENGTH) {
                    Toast.makeText(getContext(), R.string.nickname_invalid, Toast.LENGTH_SHORT).show();
                } else if (name.equals(mNickName)) {
                    dismiss();
                } else {
                    save(name);
                }
            }
        });
    }

    private void save(final String name) {
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/update/nickname", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // ResponseHelper is given the context for an error reply. On error,
                        // nothing is stored and the dialog stays open.
                        if (ResponseHelper.isErrorResponse(response, getContext())) {
                            return;
                        }
                        // The local record is updated only after the server accepts the name, so
                        // it does not hold a name the server refused.
                        MXRDBManager.getInstance(getContext()).updateUserNickName(name);
                        showName(name);
                        Toast.makeText(getContext(), R.string.revise_success, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request goes to the shared timeout helper. Nothing is stored, and the
                // dialog stays open for another try.
                MxrRequest.timeOutError(getContext(), error);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Volley reads this when it sends the request. The body holds only the nickname
                // and is passed through encryptionBody.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("nickName", name);
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }

    /** the name rows of the screen that opened the dialog; the account row only for a third-party account */
    private void showName(String name) {
        Activity activity = getOwnerActivity();
        // No owner is set when the dialog was opened from a context that is not an Activity, so no
        // screen is updated.
        if (activity == null) {
            return;
        }
        TextView nickName = (TextView) activity.findViewById(R.id.tv_edit_nickname);
        // Each row is looked up on the owner screen and may be absent there, so a missing row is
        // skipped.
        if (nickName != null) {
            nickName.setText(name);
        }
        User user = MXRDBManager.getInstance(activity).getUserIfExist();
        TextView current = (TextView) activity.findViewById(R.id.tv_current_nick_name);
        if (current != null && user != null && user.getAccountSource() != 0) {
            current.setText(name);
        }
    }
}
