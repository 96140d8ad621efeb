/*
 * Finishes a third-party login for a user who has no account yet. The page is filled with the
 * nickname passed in, and confirming a non-empty trimmed name posts the account details. An error
 * answer shows the server's ErrMsg and keeps the page open so the user can try again. A success
 * ends the page and hands the decoded body back so the caller can complete the login.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A new QQ, Weibo or WeChat user picks the nickname of the new account. Confirming makes the
 * account (USER_URL /login/tpos) and returns its login body to the caller: result code 14 with
 * "loginType" and "body".
 */
public class AvatarNickNameActivity extends ToolbarActivity {

    /**
     * The result code the caller receives; setResult uses it in place of RESULT_OK.
     */
    private static final int AVATARNICKNAME = 14;

    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_nickname);
        setTitle(R.string.avatar_nickname_title);
        mNickName = (EditText) findViewById(R.id.et_nickname);
        mNickName.setText(getIntent().getStringExtra("nickname"));
        findViewById(R.id.btn_nickname_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mNickName.getText().toString().trim())) {
                    Toast.makeText(AvatarNickNameActivity.this, R.string.avatar_nickname_empty, Toast.LENGTH_SHORT).show();
                } else {
                    createAccount(mNickName.getText().toString().trim());
                }
            }
        });
    }

    private void createAccount(final String nickName) {
        final Intent extras = getIntent();
        // With no "loginType" extra the account is made as a QQ one, since 1 is neither 2 nor 5.
        final int loginType = extras.getIntExtra("loginType", 1);
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.USER_URL + "/login/tpos", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            Toast.makeText(AvatarNickNameActivity.this,
                                    ResponseHelper.getResponseHeader(response).getErrMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent data = new Intent();
                        data.putExtra("loginType", loginType);
                        // Decoded here, so the caller gets the Body's text rather than its encoded
                        // form.
                        data.putExtra("body", Cryption.decryption(response.optString("Body")));
                        setResult(AVATARNICKNAME, data);
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(AvatarNickNameActivity.this, error);
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, Object> params = new HashMap<>();
                // loginType 2 is sent as Weibo ("WB"), 5 as WeChat ("WX"), and every other value
                // as QQ.
                params.put("source", loginType == 2 ? "WB" : loginType == 5 ? "WX" : "QQ");
                params.put("userToken", extras.getStringExtra("userToken"));
                // unionId goes only when the extra is present and non-empty; otherwise the key is
                // left out of the body.
                if (!TextUtils.isEmpty(extras.getStringExtra("unionid"))) {
                    params.put("unionId", extras.getStringExtra("unionid"));
                }
                params.put("nickName", nickName);
                // Only the extra "m" gives "1"; any other value, or none, is sent as "0".
                params.put("sex", "m".equals(extras.getStringExtra("sex")) ? "1" : "0");
                params.put("icon", "");
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
