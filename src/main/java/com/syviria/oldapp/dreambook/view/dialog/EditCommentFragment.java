/*
 * Sends a book comment with its star count to the server and posts the outcome on the event bus.
 * onCreateView presets the stars from the arguments and wires the send button. send builds one
 * POST whose encrypted body carries the book guid, the text, the stars and a fresh uuid, and
 * either listener turns the outcome into a BookComment. fromRow maps a server row onto that model
 * and can also be called from elsewhere in the package.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.User;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a comment on a book with its stars (arguments: "guid", "commentType", "fromwhere", and
 * "isGrade"/"gradeStar" of an earlier rating). The server's comment is posted on the bus with
 * fromWhere; when the server cannot be reached, the comment is posted as kept on this device
 * (cache, with a client uuid), for the screen to queue.
 */
public class EditCommentFragment extends DialogFragment {

    private EditText mContent;
    private RatingBar mStars;

    public static EditCommentFragment newInstance() {
        return new EditCommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_comment, container, false);
        mContent = (EditText) view.findViewById(R.id.et_comment);
        mStars = (RatingBar) view.findViewById(R.id.rb_comment_star);
        Bundle args = getArguments();
        if (args != null && args.getBoolean("isGrade")) {
            // The arguments hold half-stars: a gradeStar of 7 shows as 3.5 stars.
            mStars.setRating(args.getInt("gradeStar") / 2f);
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
        final String content = mContent.getText().toString().trim();
        // Empty or all-space text shows a hint and sends nothing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), R.string.comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final Bundle args = getArguments();
        // guid and fromwhere come from the arguments, which the caller must have set before the
        // send button is pressed.
        final String guid = args.getString("guid");
        final String fromWhere = args.getString("fromwhere");
        // This converts back to the server's half-star scale: 3.5 stars gives 7. Math.round on a
        // float returns an int.
        final int starNum = Math.round(mStars.getRating() * 2);
        // One uuid per send goes both into the request body and into the offline comment, so the
        // cached comment carries the same id that the server was sent.
        final String uuid = UUID.randomUUID().toString();
        VolleyManager.getInstance().addRequest(new MxrRequest(Request.Method.POST, URLS.BOOK_COMMENT_ADD, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A server-side error shows its message through the application context
                        // and returns without closing, which leaves the dialog open.
                        if (ResponseHelper.isErrorResponse(response)) {
                            Toast.makeText(MainApplication.getApplication(), ResponseHelper
                                    .getResponseHeader(response).getErrMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The reply's Body field is decrypted and parsed as one comment row.
                            // fromWhere is attached so that subscribers can tell which screen sent
                            // the comment.
                            BookComment comment = fromRow(new JSONObject(Cryption.decryption(response.optString("Body"))));
                            comment.setFromWhere(fromWhere);
                            OttoBus.getInstance().post(comment);
                        } catch (JSONException | ParseException e) {
                            // A reply that fails to parse posts nothing, but the dialog still
                            // closes below.
                            e.printStackTrace();
                        }
                        dismissAllowingStateLoss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure builds the comment locally. The user id and nickname
                        // are filled in only if a user is stored, the time is the current time,
                        // and the cache flag is set.
                        BookComment comment = new BookComment();
                        User user = MXRDBManager.getInstance(MainApplication.getApplication()).getUserIfExist();
                        if (user != null) {
                            comment.setUserID(user.getUserID());
                            comment.setNickname(user.getName());
                        }
                        comment.setContent(content);
                        comment.setStarNum(starNum);
                        comment.setTime(System.currentTimeMillis());
                        comment.setBookGUID(guid);
                        comment.setClientUuid(uuid);
                        comment.setCache(true);
                        comment.setFromWhere(fromWhere);
                        OttoBus.getInstance().post(comment);
                        dismissAllowingStateLoss();
                    }
                }) {
            @Override
            public byte[] getBody() {
                // This is built when Volley sends the request, from the values captured in send,
                // and encryptionBody does the encoding.
                Map<String, Object> params = new HashMap<>();
                params.put("bookGuid", guid);
                params.put("content", content);
                params.put("starNum", starNum);
                params.put("clientUuid", uuid);
                return encryptionBody(params);
            }
        });
    }

    /** a comment as the server's comment rows give it */
    static BookComment fromRow(JSONObject row) throws ParseException {
        BookComment comment = new BookComment();
        // Missing number fields read as 0, and missing strings read as empty text.
        comment.setCommentID(row.optInt("commentId"));
        comment.setUserID(row.optInt("creatorId"));
        comment.setNickname(row.optString("creatorName"));
        comment.setUserAvatar(row.optString("creatorIcon"));
        comment.setStarNum(row.optInt("starNum"));
        comment.setContent(row.optString("commentContent"));
        // createTime must match this millisecond pattern and is read in the device's default time
        // zone. A missing field gives an empty string, which throws ParseException.
        comment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .parse(row.optString("createTime")).getTime());
        comment.setStatus(row.optInt("commentStatus"));
        comment.setZanCount(row.optInt("praisedNum"));
        comment.setVipFlag(row.optInt("vipFlag"));
        // The null default leaves the uuid null when the row has none, rather than an empty
        // string.
        comment.setClientUuid(row.optString("clientUuid", null));
        return comment;
    }
}
