/*
 * Shows system notices as notice_item rows with sender name, relative send time, title, unread
 * marker and sender avatar. Each NoticeHolder listens on its front_view for taps and long presses
 * and forwards the row's adapter position to the OnItemClickListener, which the caller sets after
 * construction.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Notice;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class SystemNotificationAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Notice> mList;
    /**
     * May be null; both click handlers check before calling it.
     */
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(int i);

        void onItemLongClick(int i);
    }

    public SystemNotificationAdapter(Context context, List<Notice> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.notice_item, parent, false);
        return new NoticeHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoticeHolder mNoticeHolder = (NoticeHolder) holder;
        Notice notice = mList.get(position);

        // A null notice leaves the recycled row showing its previous content.
        if (null!=notice){
            mNoticeHolder.mMessageSenderName.setText(notice.getmSenderName());

            String formatDate = notice.getmSendTime();
            // A new formatter is built on every bind and parses in the device's default locale and
            // time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A parsed time becomes epoch milliseconds and goes to dealTime for display; if
            // parsing fails the stack trace is printed and the raw string is shown, and an empty
            // time is shown as it is.
            if (!TextUtils.isEmpty(formatDate)) {
                long times = 0;
                try {
                    times = formatter.parse(formatDate).getTime();
                    formatDate = MethodUtil.getInstance().dealTime(times);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            mNoticeHolder.mMessageSenderTime.setText(formatDate);


            mNoticeHolder.mMessageContent.setText(notice.getmMessageTitle());

            // A read state of 2 hides the unread marker; every other value shows it.
            if(notice.getmHasread() == 2) {
                mNoticeHolder.mHasIcon.setVisibility(View.GONE);
            } else {
                mNoticeHolder.mHasIcon.setVisibility(View.VISIBLE);
            }
            String senderIcon = notice.getmSenderIcon();
            // A null or empty avatar URL goes straight to the default drawable; otherwise the same
            // drawable covers both loading and failure.
            if (!TextUtils.isEmpty(senderIcon)) {
                Picasso.with(mContext).load(senderIcon)
                        .placeholder(R.drawable.message_dreamer_default).error(R.drawable.message_dreamer_default).into(mNoticeHolder.mLetterSenderLogo);
            } else {
                mNoticeHolder.mLetterSenderLogo.setImageResource(R.drawable.message_dreamer_default);
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }


    class NoticeHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {

        private TextView mMessageSenderName;
        private TextView mMessageSenderTime;
        private TextView mMessageContent;
        private LinearLayout mLinearLayout;
        private ImageView mHasIcon;
        private View mLineView;
        private ImageView mLetterSenderLogo;

        public NoticeHolder(View itemView) {
            super(itemView);

            mMessageSenderName = (TextView) itemView.findViewById(R.id.tv_msg_sender_name);
            mMessageSenderTime = (TextView) itemView.findViewById(R.id.tv_msg_received_time);
            mMessageContent = (TextView) itemView.findViewById(R.id.tv_msg_received_title);
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.front_view);
            mHasIcon = (ImageView) itemView.findViewById(R.id.img_has_message);
            mLineView = (View) itemView.findViewById(R.id.line);
            // The cast requires img_msg_received in the layout to be a CircleImageView.
            mLetterSenderLogo = (CircleImageView) itemView.findViewById(R.id.img_msg_received);
            // Both listeners sit on front_view, which is why each handler switches on that id.
            mLinearLayout.setOnClickListener(this);
            mLinearLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null == v){
                return;
            }
            switch (v.getId()) {
                case R.id.front_view:
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                        // being removed or before layout, and that value is passed on unchanged.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (null == v){
                return false;
            }
            switch (v.getId()) {
                case R.id.front_view:
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemLongClick(getAdapterPosition());
                    }
                    break;
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
