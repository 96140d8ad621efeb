/*
 * Inflates one comment row per call to getCommentItemView with no parent, so the caller adds the
 * returned view wherever it needs it. The row's fields come straight from BookComment, and replies
 * are appended under it as text lines. A single click listener serves the whole row, the like
 * area, the reply text and the delete text, branching on the view id. The listener field is read
 * at tap time, so it can be set after the views are built.
 */
package com.syviria.oldapp.dreambook.view.snippet;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.BookComment;
import com.syviria.oldapp.dreambook.model.UserCommentContent;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.widget.StarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One comment of the detail page as a view: writer, stars, text, time, likes and replies. Taps
 * go to the listener: the comment (open it), like, reply, and delete (the writer's own only).
 */
public class BookDetailCommentSnippet {

    public interface BookCommentOperateListener {
        void onBookCommentContainer(BookComment bookComment);

        void onBookCommentDelete(BookComment bookComment);

        /** view: the comment's view, with iv_zan, tv_count_zan and tv_praise_ani */
        void onBookCommentPrasie(View view, BookComment bookComment);

        void onBookCommentReply(BookComment bookComment);
    }

    private final Activity mActivity;
    /**
     * May stay null; taps are then ignored.
     */
    private BookCommentOperateListener mListener;

    public BookDetailCommentSnippet(Activity activity) {
        mActivity = activity;
    }

    public void setBookCommentOperateListener(BookCommentOperateListener listener) {
        mListener = listener;
    }

    public View getCommentItemView(final BookComment comment) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.item_book_detail_comment, null);
        ((TextView) view.findViewById(R.id.tv_comment_name)).setText(comment.getNickname());
        ((StarView) view.findViewById(R.id.sv_comment_star)).setStarFillCount(mActivity, comment.getStarNum() / 2f);
        ((TextView) view.findViewById(R.id.tv_comment_content)).setText(comment.getContent());
        ((TextView) view.findViewById(R.id.tv_comment_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(comment.getTime())));
        ((ImageView) view.findViewById(R.id.iv_zan)).setImageResource(comment.isZan()
                ? R.drawable.select_comment_zan_green_small : R.drawable.select_comment_zan_gray_small);
        TextView count = (TextView) view.findViewById(R.id.tv_count_zan);
        count.setText(String.valueOf(comment.getZanCount()));
        // A count of zero hides the number and leaves only the like icon.
        count.setVisibility(comment.getZanCount() > 0 ? View.VISIBLE : View.GONE);

        LinearLayout replies = (LinearLayout) view.findViewById(R.id.ll_comment_replies);
        if (comment.getCommentReplyList() != null) {
            for (UserCommentContent reply : comment.getCommentReplyList()) {
                TextView line = new TextView(mActivity);
                // A reply with no earlier nickname reads as a plain reply; otherwise the line
                // names both the replier and the person being answered.
                line.setText(TextUtils.isEmpty(reply.getOldNickname())
                        ? mActivity.getString(R.string.comment_reply_line, reply.getNickname(), reply.getContent())
                        : mActivity.getString(R.string.comment_reply_to_line, reply.getNickname(),
                        reply.getOldNickname(), reply.getContent()));
                replies.addView(line);
            }
        }

        View delete = view.findViewById(R.id.tv_comment_delete);
        // A comment whose user id is 0 never shows delete, even when the login id is also 0.
        boolean mine = comment.getUserID() != 0
                && comment.getUserID() == MXRDBManager.getInstance(mActivity).getLoginUserID();
        delete.setVisibility(mine ? View.VISIBLE : View.GONE);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.ll_comment_zan) {
                    // The row view is passed rather than v, because v is only the like area.
                    mListener.onBookCommentPrasie(view, comment);
                } else if (id == R.id.tv_comment_reply) {
                    mListener.onBookCommentReply(comment);
                } else if (id == R.id.tv_comment_delete) {
                    mListener.onBookCommentDelete(comment);
                } else {
                    // Only the row itself reaches this branch, since it is the one remaining view
                    // that uses this listener.
                    mListener.onBookCommentContainer(comment);
                }
            }
        };
        view.setOnClickListener(click);
        view.findViewById(R.id.ll_comment_zan).setOnClickListener(click);
        view.findViewById(R.id.tv_comment_reply).setOnClickListener(click);
        delete.setOnClickListener(click);
        return view;
    }
}
