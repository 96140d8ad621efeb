/*
 * Collects a reply to a comment and sends it once as an encrypted POST holding the comment id and
 * the trimmed text. The reply becomes a UserCommentContent posted on OttoBus in both outcomes:
 * built from the decrypted server row on success, or from local data flagged as cache on a network
 * failure. A server-reported error only shows a toast and posts nothing. send reads the arguments
 * directly, so the fragment must carry them before the button is tapped.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a reply to a comment (arguments: "guid", "commentType", "conentId" the comment's id,
 * "replyedUserName", "fromwhere"). The server's reply is posted on the bus with fromWhere; when
 * the server cannot be reached, the reply is posted as kept on this device (cache). The screen
 * clears the text and closes this dialog when it takes the reply.
 */
public class MessageComment extends DialogFragment {

    public EditText mEditTextCommentText;

    public static MessageComment newInstance() {
        return new MessageComment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message_comment, container, false);
        mEditTextCommentText = (EditText) view.findViewById(R.id.et_comment);
        // Without arguments or a replied name, the layout's own hint stays.
        String replied = getArguments() == null ? null : getArguments().getString("replyedUserName");
        if (!TextUtils.isEmpty(replied)) {
            mEditTextCommentText.setHint(getString(R.string.comment_reply_hint, replied));
        }
        view.findViewById(R.id.btn_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    private void send() {
        final String content = mEditTextCommentText.getText().toString().trim();
        // The text is trimmed first, so input of only whitespace counts as empty: a toast is shown
        // and no request is made.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = getArguments();
        final String guid = args.getString("guid");
        final String fromWhere = args.getString("fromwhere");
        final String replied = args.getString("replyedUserName");
        // A missing id falls back to "0", so commentId becomes 0. The value is parsed once and
        // shared by the request body and the cache path.
        final int commentId = Integer.parseInt(args.getString("conentId", "0"));
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.POST, URLS.COMMENT_REPLY_ADD, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A server-reported error shows the server's message through the
                        // application context, which stays usable even if this fragment has been
                        // closed by then. No reply is posted and the typed text stays.
                        if (ResponseHelper.isErrorResponse(response)) {
                            Toast.makeText(MainApplication.getApplication(), ResponseHelper
                                    .getResponseHeader(response).getErrMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Body is an encrypted string. After decryption, the opt getters give
                            // 0 or an empty string for keys the row lacks instead of failing.
                            JSONObject row = new JSONObject(Cryption.decryption(response.optString("Body")));
                            UserCommentContent reply = new UserCommentContent();
                            reply.setCommentID(row.optInt("commentId"));
                            reply.setReplayID(row.optInt("replyId"));
                            reply.setReplayUserID(row.optInt("replierId"));
                            reply.setNickname(row.optString("replierName"));
                            reply.setOldNickname(row.optString("oldReplierName"));
                            reply.setContent(row.optString("replyContent"));
                            reply.setVipFlag(row.optInt("vipFlag"));
                            reply.setStatus(row.optInt("replyStatus"));
                            // fromWhere is copied from the arguments so each subscriber can tell
                            // which screen the reply belongs to.
                            reply.setFromWhere(fromWhere);
                            OttoBus.getInstance().post(reply);
                        } catch (JSONException e) {
                            // A body that does not decrypt to valid JSON is only logged, and
                            // nothing reaches the bus.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the reply is rebuilt from what was typed. The
                        // stored user, when there is one, gives the replier id and name. The book
                        // guid and a fresh random UUID identify this local copy, and the cache
                        // flag marks it as not yet on the server.
                        UserCommentContent reply = new UserCommentContent();
                        User user = MXRDBManager.getInstance(MainApplication.getApplication()).getUserIfExist();
                        if (user != null) {
                            reply.setReplayUserID(user.getUserID());
                            reply.setNickname(user.getName());
                        }
                        reply.setCommentID(commentId);
                        reply.setOldNickname(replied);
                        reply.setContent(content);
                        reply.setBookGUID(guid);
                        reply.setClientUuid(UUID.randomUUID().toString());
                        reply.setCache(true);
                        reply.setFromWhere(fromWhere);
                        OttoBus.getInstance().post(reply);
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The body is rebuilt on each call from the captured final locals and encrypted by
                // the request's encryptionBody. Only commentId and content are sent.
                Map<String, Object> params = new HashMap<>();
                params.put("commentId", commentId);
                params.put("content", content);
                return encryptionBody(params);
            }
        });
    }
}
