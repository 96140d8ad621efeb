/*
 * Fetches one kind of message list from the backend, decrypts its Body into JSON rows, and keeps
 * each row twice, as a Notice and as a Friend, at the same index of two lists. Only one adapter is
 * built, chosen by whether the kind is "private-message", yet read() always indexes mNotices. A
 * tap goes to read(), which shows a dialog for private messages and, for a row not yet read, posts
 * the read mark. After the server accepts, read() redraws the row and asks NoticeApi for a new
 * unread count; success of that count sets RESULT_OK.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.FriendAdapter;
import com.syviria.oldapp.dreambook.adapter.SystemNotificationAdapter;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Friend;
import com.syviria.oldapp.dreambook.model.Notice;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.api.notice.NoticeApi;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The message centre, on the kind it is opened with ("mMessageType"): private messages, one row
 * a writer (FriendAdapter), a tap showing the message; else notices (SystemNotificationAdapter),
 * "notice-message" when no kind comes. A tap marks the message read and renews the unread
 * count, and the screen then hands RESULT_OK back, so that its caller shows the count.
 */
public class NewMessageCenterActivity extends ToolbarActivity {

    /**
     * Filled in step with mFriends: index i of both lists comes from row i of the same response.
     */
    private final ArrayList<Notice> mNotices = new ArrayList<>();
    private final ArrayList<Friend> mFriends = new ArrayList<>();
    /**
     * Holds whichever adapter onCreate built, so load() and read() can refresh it without knowing
     * its type.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * True only for the kind "private-message"; it also decides whether a tap opens the message
     * dialog.
     */
    private boolean mPrivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_page);
        setTitle(R.string.my_title_new_message_center);
        String type = getIntent().getStringExtra("mMessageType");
        // Calling equals on the literal tolerates a null extra, which then counts as not private.
        mPrivate = "private-message".equals(type);
        if (mPrivate) {
            FriendAdapter adapter = new FriendAdapter(this, mFriends);
            adapter.setmRecyItemListener(new FriendAdapter.RecyItemListener() {
                @Override
                public void onItemClickListener(View view, int position) {
                    read(position);
                }
            });
            mAdapter = adapter;
        } else {
            SystemNotificationAdapter adapter = new SystemNotificationAdapter(this, mNotices);
            adapter.setOnItemClickListener(new SystemNotificationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    read(i);
                }

                @Override
                public void onItemLongClick(int i) {
                }
            });
            mAdapter = adapter;
        }
        // The list is created here and added to the toolbar's parent instead of being taken from
        // the layout.
        RecyclerView listView = new RecyclerView(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(mAdapter);
        ((ViewGroup) mToolbar.getParent()).addView(listView);
        // A missing extra loads "notice-message"; the kind is appended straight to
        // URLS.NOTICE_LIST, so "private-message" requests URLS.NOTICE_LIST + "private-message".
        load(type == null ? "notice-message" : type);
    }

    private void load(String type) {
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.NOTICE_LIST + type, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // ResponseHelper decides whether the reply is an error; on an error
                        // nothing is added to either list.
                        if (ResponseHelper.isErrorResponse(response, NewMessageCenterActivity.this)) {
                            return;
                        }
                        try {
                            // The Body field holds encrypted text whose decryption must be a JSON
                            // array; a parse failure goes to the catch below.
                            JSONArray array = new JSONArray(Cryption.decryption(response.optString("Body")));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);
                                Notice notice = new Notice();
                                // optInt and optString give 0 or an empty string for missing
                                // fields, so an incomplete row still yields a Notice.
                                notice.setmNoticeId(row.optInt("noticeId"));
                                notice.setmSenderName(row.optString("senderName"));
                                notice.setmSenderIcon(row.optString("senderIcon"));
                                notice.setmSendTime(row.optString("sendTime"));
                                notice.setmMessageTitle(row.optString("title"));
                                notice.setmHasread(row.optInt("hasread"));
                                mNotices.add(notice);
                                // Each row also becomes a Friend built from senderId and the same
                                // name and icon, keeping both lists the same length.
                                Friend friend = new Friend();
                                friend.setmUserId(row.optInt("senderId"));
                                friend.setmUserName(notice.getmSenderName());
                                friend.setmUserIcon(notice.getmSenderIcon());
                                mFriends.add(friend);
                            }
                            // Rows are appended, not replaced; onCreate calls load only once.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts are reported through MxrRequest's shared handler.
                MxrRequest.timeOutError(NewMessageCenterActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    private void read(final int position) {
        // Bounds are checked against mNotices, which holds for both adapters because the two lists
        // grow together.
        if (position < 0 || position >= mNotices.size()) {
            return;
        }
        final Notice notice = mNotices.get(position);
        if (mPrivate) {
            // For private messages the dialog appears on every tap, read or not, because it comes
            // before the read check.
            new AlertDialog.Builder(this).setTitle(notice.getmSenderName()).setMessage(notice.getmMessageTitle()).show();
        }
        // A hasread of 2 means already read, so no request is sent; any other value triggers the
        // POST.
        if (notice.getmHasread() == 2) {
            return;
        }
        // The notice id travels in the query string of a POST with no body.
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.NOTICE_READ + "?noticeId=" + notice.getmNoticeId(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, NewMessageCenterActivity.this)) {
                            return;
                        }
                        // The local copy is set to 2 and its single row redrawn only after the
                        // server accepts, so a failed request leaves the row unread and a later
                        // tap tries again.
                        notice.setmHasread(2);
                        mAdapter.notifyItemChanged(position);
                        // The unread count is fetched again for the logged-in user; its result
                        // object is not read here.
                        NoticeApi.getNoticeUnReadCount(NewMessageCenterActivity.this,
                                MXRDBManager.getInstance(NewMessageCenterActivity.this).getLoginUserID(),
                                new NoticeApi.OnNoticeApiCallBack() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // RESULT_OK is set only when the count request succeeds,
                                        // and a failed count leaves the previous result in place.
                                        setResult(RESULT_OK);
                                    }

                                    @Override
                                    public void onErrorResponse() {
                                    }
                                });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MxrRequest.timeOutError(NewMessageCenterActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
