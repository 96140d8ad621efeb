/*
 * Shows special topics as rows of special_item_layout with a name, a cover image and optional
 * coupon and VIP markers. The click listener given to the adapter is handed to each holder when it
 * is created, and onBindViewHolder stores the current topic in the holder so a tap on the cover
 * image reports that topic. The divider line is hidden on the last row only.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.SpecialTopic;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpecialTopicAdapter extends RecyclerView.Adapter<SpecialTopicAdapter.SpecialTopicHolder> {

    private List<SpecialTopic> mSpecialTopicList;
    private Context mContext;
    /**
     * Read only in onCreateViewHolder; each holder keeps the reference it was created with.
     */
    private SpecialTopicItemClickListener mSpecialTopicClickListener;

    public SpecialTopicAdapter(List<SpecialTopic> mSpecialTopicList, Context mContext) {
        this.mSpecialTopicList = mSpecialTopicList;
        this.mContext = mContext;
    }

    public SpecialTopicAdapter(List<SpecialTopic> mSpecialTopicList, Context mContext, SpecialTopicItemClickListener specialTopicClickListener) {
        this(mSpecialTopicList, mContext);
        this.mSpecialTopicClickListener = specialTopicClickListener;
    }

    @Override
    public SpecialTopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.special_item_layout, parent, false);
        SpecialTopicHolder specialTopicHolder = new SpecialTopicHolder(view, mSpecialTopicClickListener);
        return specialTopicHolder;
    }


    @Override
    public void onBindViewHolder(SpecialTopicHolder holder, int position) {
        holder.mTvSpecialTopicName.setText(mSpecialTopicList.get(position).getSpecialTopicName());
        holder.mIvSpecialTopicImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The topic must be refreshed on every bind because the holder's onClick reports whatever
        // topic was stored last.
        holder.setTopic(mSpecialTopicList.get(position));
        // A null or empty image URL shows the default drawable directly; otherwise Picasso shows
        // the same drawable as placeholder until the image loads.
        if (TextUtils.isEmpty(mSpecialTopicList.get(position).getSpecialTopicImage())) {
            holder.mIvSpecialTopicImage.setImageResource(R.drawable.default_special_topic);
        } else {
            Picasso.with(mContext).load(mSpecialTopicList.get(position).getSpecialTopicImage())
                    .placeholder(mContext.getResources().getDrawable(R.drawable.default_special_topic)).into(holder.mIvSpecialTopicImage);
        }
        // Example: with 5 topics only position 4 hides the cut line; both branches set visibility
        // because holders are recycled.
        if (position == mSpecialTopicList.size() - 1) {
            holder.mCutline.setVisibility(View.GONE);
        } else {
            holder.mCutline.setVisibility(View.VISIBLE);
        }

        String couponFlag = mSpecialTopicList.get(position).getCouponFlag();
        // Only the exact string "1" shows the coupon corner mark; null or any other value hides
        // it.
        if (couponFlag != null && couponFlag.equals("1")) {
            holder.cornerMark.setVisibility(View.VISIBLE);
        } else {
            holder.cornerMark.setVisibility(View.GONE);
        }
        // A vipFlag of 1 shows the VIP icon; any other value hides it.
        if (mSpecialTopicList.get(position).getVipFlag() == 1) {
            holder.mVipFlag.setVisibility(View.VISIBLE);
        }else {
            holder.mVipFlag.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mSpecialTopicList.size();
    }

    class SpecialTopicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTvSpecialTopicName;
        public ImageView mIvSpecialTopicImage;
        public ImageView cornerMark;
        public View mCutline;
        public SpecialTopic topic;
        public ImageView mVipFlag;

        public SpecialTopicHolder(View itemView, SpecialTopicItemClickListener specialTopicClickListener) {
            super(itemView);
            this.mTvSpecialTopicName = (TextView) itemView.findViewById(R.id.tv_special_topic_name);
            this.mIvSpecialTopicImage = (ImageView) itemView.findViewById(R.id.iv_special_topic_pic);
            this.cornerMark = (ImageView) itemView.findViewById(R.id.cornerMark);
            this.mVipFlag = (ImageView)itemView.findViewById(R.id.iv_vip_flag);
            this.mCutline = itemView.findViewById(R.id.view_cut_line2);
            this.mSpecialTopicClickListener = specialTopicClickListener;
            // Only the cover image is clickable; taps on the name or elsewhere in the row are not
            // handled here.
            mIvSpecialTopicImage.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Both checks matter: topic is null until the first bind, and the listener is null
            // when the two-argument constructor was used.
            if (topic != null && mSpecialTopicClickListener != null) {
                mSpecialTopicClickListener.onSpecialTopicItemClick(topic);
            }
        }

        public void setTopic(SpecialTopic topic) {
            this.topic = topic;
        }

        public SpecialTopicItemClickListener mSpecialTopicClickListener;
    }

    public interface SpecialTopicItemClickListener {
        void onSpecialTopicItemClick(SpecialTopic topic);
    }

    /**
     * Holders created before this call keep the listener they were built with.
     */
    public void setSpecialTopicClickListener(SpecialTopicItemClickListener specialTopicClickListener) {
        this.mSpecialTopicClickListener = specialTopicClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the item id.
        return position;
    }

}
