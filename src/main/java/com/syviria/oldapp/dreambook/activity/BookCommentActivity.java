/*
 * Keeps a growing list of one book's comments. The rows passed in are shown first. When the last
 * row comes into view and the count says more remain, the scroll listener asks loadPage for the
 * next server page. loadPage builds BookComment objects from the answer, keeps those this user may
 * see, appends them, and only then advances mPageIndex. mLoading is the guard shared by the two:
 * it is set before a request and cleared on every outcome, so at most one page request is in
 * flight.
 */
package com.syviria.oldapp.dreambook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.view.snippet.BookDetailCommentSnippet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * All comments of a book (extras "BookGUID", "list", "pageIndex", "pageSize", "count", "isGrade", "gradeStar"): started from the book detail page.
 * It shows the comments passed and loads the next pages at the list's end; leaving hands
 * "isGrade" and "gradeStar" back (RESULT_OK).
 */
public class BookCommentActivity extends ToolbarActivity {

    /**
     * The rows shown; it is the list passed in, which each loaded page extends.
     */
    private ArrayList<BookComment> mList;
    /**
     * The last page that the rows come from; with no extra, the rows passed in count as page 1.
     */
    private int mPageIndex;
    /**
     * The total number of comments on the server, refreshed from each answer's "total".
     */
    private int mCount;
    /**
     * True while a page request is out; onScroll fires many times per scroll, and without this
     * flag the same page would be requested again and again.
     */
    private boolean mLoading;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_titled);
        setTitle(R.string.title_book_comments);
        mList = getIntent().getParcelableArrayListExtra("list");
        mPageIndex = getIntent().getIntExtra("pageIndex", 1);
        mCount = getIntent().getIntExtra("count", 0);
        final BookDetailCommentSnippet snippet = new BookDetailCommentSnippet(this);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is built anew by the snippet; convertView is not reused.
                return snippet.getCommentItemView(mList.get(position));
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // the server's pages hold pageSize comments each; the next one follows the last loaded
                if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mPageIndex * getIntent().getIntExtra("pageSize", 10) < mCount) {
                    // For example, with pageIndex 2, pageSize 10 and count 25, 20 < 25, so page 3
                    // is requested; after it, 30 ≥ 25 and loading stops. The check counts pages,
                    // not rows, so comments hidden by the filter below do not trigger extra
                    // fetches.
                    loadPage(mPageIndex + 1);
                }
            }
        });
        ((ViewGroup) mToolbar.getParent()).addView(listView);
    }

    private void loadPage(final int page) {
        mLoading = true;
        // The request asks for pageSize rows of the given page, with the same default of 10 as the
        // check in onScroll.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.BOOK_COMMENT_LIST + "/"
                + getIntent().getStringExtra("BookGUID") + "/list?page=" + page + "&rows="
                + getIntent().getIntExtra("pageSize", 10), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response, BookCommentActivity.this)) {
                            // An error answer only clears the flag, so the next scroll to the end
                            // asks for the same page again.
                            mLoading = false;
                            return;
                        }
                        try {
                            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                            // A missing "total" reads as 0, which stops further loading.
                            mCount = body.optInt("total");
                            JSONArray arr = body.getJSONArray("list");
                            int userId = MXRDBManager.getInstance(BookCommentActivity.this).getLoginUserID();
                            ArrayList<BookComment> loaded = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject row = arr.getJSONObject(i);
                                BookComment comment = new BookComment();
                                comment.setUserID(row.optInt("creatorId"));
                                comment.setNickname(row.optString("creatorName"));
                                comment.setUserAvatar(row.optString("creatorIcon"));
                                comment.setStarNum(row.optInt("starNum"));
                                comment.setContent(row.optString("commentContent"));
                                comment.setCommentID(row.optInt("commentId"));
                                // A createTime that does not parse in this format throws, and the
                                // catch below drops the whole page: nothing is added, mPageIndex
                                // stays, and the next scroll retries it.
                                comment.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                                        .parse(row.optString("createTime")).getTime());
                                comment.setStatus(row.optInt("commentStatus"));
                                comment.setZan(row.optBoolean("isPraisedComment"));
                                comment.setZanCount(row.optInt("praisedNum"));
                                ArrayList<UserCommentContent> replies = new ArrayList<>();
                                JSONArray replyArr = row.optJSONArray("commentReplyList");
                                for (int j = 0; replyArr != null && j < replyArr.length(); j++) {
                                    JSONObject item = replyArr.getJSONObject(j);
                                    UserCommentContent reply = new UserCommentContent();
                                    reply.setNickname(item.optString("replierName"));
                                    reply.setOldNickname(item.optString("oldReplierName"));
                                    reply.setContent(item.optString("replyContent"));
                                    // as on the detail page: status 2 or 3 shows to its writer alone
                                    if (item.optInt("replyStatus") == 0 || item.optInt("replierId") == userId) {
                                        replies.add(reply);
                                    }
                                }
                                comment.setCommentReplyList(replies);
                                // Hidden comments are skipped by the same rule as replies,
                                // comparing the writer with the logged-in user.
                                if (comment.getStatus() == 0 || comment.getUserID() == userId) {
                                    loaded.add(comment);
                                }
                            }
                            mList.addAll(loaded);
                            // Set only after a successful parse, so a failed page is not counted
                            // as loaded.
                            mPageIndex = page;
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared before the error is reported, so a failed connection also allows a retry
                // on the next scroll.
                mLoading = false;
                MxrRequest.timeOutError(BookCommentActivity.this, error);
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }

    @Override
    public void finish() {
        // isGrade and gradeStar are handed back as they came in, since this page never changes
        // them; setting the result in finish covers the back button as well as any other way out.
        setResult(RESULT_OK, new Intent().putExtra("isGrade", getIntent().getBooleanExtra("isGrade", false))
                .putExtra("gradeStar", getIntent().getIntExtra("gradeStar", 0)));
        super.finish();
    }
}
