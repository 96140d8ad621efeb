/*
 * Lists Friend entries with a name and an avatar, and forwards row taps to a RecyItemListener by
 * position. Picasso loads the avatar from the friend's icon URL when there is one; otherwise it
 * loads a bundled drawable chosen by user id. Every avatar's VIP marker is set from the current
 * user's cached VIP flag, not from the friend's data. The listener is supplied separately through
 * setmRecyItemListener.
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

import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.Friend;
import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    private Context mContext;
    private List<Friend> mList;

    public FriendAdapter(Context context, List<Friend> userList) {
        mContext = context;
        mList = userList;
    }

    private RecyItemListener mRecyItemListener;

    /**
     * Must be called before any row is tapped, because the row click calls mRecyItemListener
     * without a null check.
     */
    public void setmRecyItemListener(RecyItemListener recyItemListener) {
        this.mRecyItemListener = recyItemListener;
    }


    @Override
    public FriendHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.activity_friend_item, viewGroup, false);
        FriendHolder viewHolder = new FriendHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final FriendHolder viewHolder, final int position) {
        Friend user = mList.get(position);
        if (user != null) {
            viewHolder.mUserName.setText(user.getmUserName());
            String icon = user.getmUserIcon();
            ((CircleImageView) viewHolder.mUserIcon).setVip(UserCacheManage.get().getVipFlag());
            if (!TextUtils.isEmpty(icon)) {
                // A failed URL load falls back to message_dreamer_default.
                Picasso.with(mContext).load(icon).error(R.drawable.message_dreamer_default).into(viewHolder.mUserIcon);
            } else {
                // Without an icon URL, user id 0 gets message_dreamer_default and any other id
                // gets default_friend_bg.
                Picasso.with(mContext).load(user.getmUserId() == 0 ? R.drawable.message_dreamer_default : R.drawable.default_friend_bg).error(R.drawable.message_dreamer_default).into(viewHolder.mUserIcon);
            }
            viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is the one captured when the row was bound, not a fresh
                    // lookup at click time.
                    mRecyItemListener.onItemClickListener(v, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing on size().
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }


    /**
     * Being static, it holds no reference to the adapter. It only caches the three views found
     * once per inflated row.
     */
    static class FriendHolder extends RecyclerView.ViewHolder {
        public TextView mUserName;
        public ImageView mUserIcon;
        public LinearLayout mLinearLayout;

        public FriendHolder(View itemView) {
            super(itemView);
            mUserName = (TextView) itemView.findViewById(R.id.tv_msg_sender_name); // 用户名称
            mUserIcon = (ImageView) itemView.findViewById(R.id.img_msg_sender_logo); // 用户头像
            mLinearLayout = (LinearLayout) itemView.findViewById(R.id.front_view); // 整个item的数据集合
        }
    }


    public interface RecyItemListener {
        void onItemClickListener(View view, int position);
    }

}
