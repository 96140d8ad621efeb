/*
 * Shows coupons as selectable cards. Each row displays the amount, name, validity range,
 * description, minimum-spend condition and a status badge, plus a "selected" tag. The selection
 * state lives in each CouponModel's selected flag, which the click handler changes in place and
 * bind reads back. A tap on the middle strip toggles that flag, redraws every row, then hands the
 * model to IItemclick. The model list is the caller's own list, so flag changes are visible to the
 * caller too.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CouponSelectAdapter extends RecyclerView.Adapter<CouponSelectAdapter.ViewHolder> {

    private Context context;
    private List<CouponModel> couponModels;

    /**
     * couponModels must not be null, because getItemCount calls size() on it directly. iItemclick
     * must not be null, because the click handler invokes it without a check.
     */
    public CouponSelectAdapter(Context context, List<CouponModel> couponModels, IItemclick iItemclick) {
        this.context = context;
        this.couponModels = couponModels;
        this.iItemclick = iItemclick;
    }

    private IItemclick iItemclick;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry returns before binding, so a recycled holder keeps the previous row's
        // content.
        CouponModel model = couponModels.get(position);
        if (model == null) {
            return;
        }
        holder.bind(holder, model);
    }

    @Override
    public int getItemCount() {
        return couponModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCell;
        TextView mTvCellInfo;
        TextView mTvTime;
        TextView mTvUse;
        TextView mTvCellDescription;
        ImageView mImgExpand;
        TextView mTvTag;
        TextView mTvConditionNum;
        FrameLayout mFraTag;
        LinearLayout mllStatusLayout;
        LinearLayout llDescLayout;
        View view;
        LinearLayout llCanClick;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvCell = (TextView) itemView.findViewById(R.id.tvCell);
            mTvCellInfo = (TextView) itemView.findViewById(R.id.tvCellInfo);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mTvUse = (TextView) itemView.findViewById(R.id.tvUse);
            mTvCellDescription = (TextView) itemView.findViewById(R.id.tvCellDescription);
            mImgExpand = (ImageView) itemView.findViewById(R.id.imgExpand);
            mTvTag = (TextView) itemView.findViewById(R.id.tvTag);
            mTvConditionNum = (TextView) itemView.findViewById(R.id.tvConditionStr);
            mFraTag = (FrameLayout) itemView.findViewById(R.id.fraTag);
            mllStatusLayout = (LinearLayout) itemView.findViewById(R.id.llStatusLayout);
            llDescLayout = (LinearLayout) itemView.findViewById(R.id.llDescLayout);
            llCanClick = (LinearLayout) itemView.findViewById(R.id.ll_canClick);//点击中间一栏(coupon的部分)选中优惠券
            mImgExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description toggles between one and two lines. Any other max-lines
                    // value, such as the layout default, becomes 1 on the first tap.
                    mTvCellDescription.setMaxLines(
                            mTvCellDescription.getMaxLines() == 1 ? 2 : 1);
                }
            });
            //选中点击
            llCanClick.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reported position is reduced by one before indexing, so adapter
                            // position 3 reads couponModels.get(2) and position 0 is ignored.
                            int positon = getAdapterPosition() - 1;
                            if (positon < 0) {
                                return;
                            }
                            final CouponModel model = couponModels.get(positon);
                            if (model == null) {
                                return;
                            }
                            // Statuses 1, 2 and 5 return without any change. Statuses 0, 3, 4 and
                            // any other value can be toggled.
                            if (1 == model.getStatus() || 2 == model.getStatus() || 5 == model.getStatus()) {
                                return;
                            }

                            // A flag of 1 becomes 0 and shows the cancel toast. Any other value,
                            // not just 0, becomes 1.
                            if (model.getSelected() == 1) {
                                model.setSelected(0);
                                Toast.makeText(context, context.getString(R.string.cancel_selected), Toast.LENGTH_SHORT).show();
                            } else {
                                model.setSelected(1);
                            }
                            // Rebinding every row redraws the tag on all cards from their current
                            // flags. Other coupons' flags are not cleared here. The listener
                            // receives the model after its flag has already changed.
                            notifyDataSetChanged();
                            iItemclick.itemClick(model);
                        }
                    }
            );
        }

        /**
         * Fills every view from the model. holder is the same object this method is called on.
         */
        public void bind(final ViewHolder holder, final CouponModel model) {
            int cellnum = model.getCoinNum();
            holder.mTvCell.setText(cellnum + "");
            holder.mTvCellInfo.setText(model.getName() + "");
            Date start = null;
            Date end = null;
            String startTime = "";
            String endTime = "";
            try {
                // Each parse and format step has its own try, so a ParseException is printed and
                // leaves only that variable at its default (a null date or an empty string)
                // instead of aborting the bind.
                start = DateUtil.parse(model.getEffectiveStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                end = DateUtil.parse(model.getEffectiveEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                startTime = DateUtil.formatDate(start, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endTime = DateUtil.formatDate(end, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The "yyyy.M.d" pattern does not zero-pad the month or day. When formatting fails,
            // that side of the range shows empty.
            holder.mTvTime.setText(startTime + " - " + endTime);
            // An empty or null description hides the row. The text is still set, and a null desc
            // becomes the string "null" through the concatenation.
            holder.llDescLayout.setVisibility(TextUtils.isEmpty(model.getDesc()) ? View.GONE : View.VISIBLE);
            holder.mTvCellDescription.setText(model.getDesc() + "");

            // The defaults apply to any status not listed: resource 0 clears the badge background
            // and the text is empty. Status 3 sets only the text and keeps resource 0.
            int drawableResId = 0;
            String text = "";
            switch (model.getStatus()) {
                case 0:
                    drawableResId = R.drawable.bg_icon_coupons_use;
                    text = "使用";
                    break;
                case 1:
                    drawableResId = R.drawable.bg_icon_coupons_expired;
                    text = "已使用";
                    break;
                case 2:
                    drawableResId = R.drawable.bg_icon_coupons_expired;
                    text = "已过期";
                    break;
                case 3:
                    text = "已领完";
                    break;
                // Statuses 4 and 5 share the same badge and text. Only 5 is blocked from selection
                // in the click handler.
                case 4:
                case 5:
                    drawableResId = R.drawable.bg_icon_coupons_expired;
                    text = "未开始";
                    break;
            }

            try {
                // A condition of 0 shows blank text. Any other value is formatted into the
                // coupon_canUse string. Any exception is printed and leaves the view's previous
                // text.
                int conditionNum = model.getConditionNum();
                holder.mTvConditionNum.setText(conditionNum == 0 ? "" : context.getString(R.string.coupon_canUse, conditionNum));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mllStatusLayout.setBackgroundResource(drawableResId);
            holder.mTvUse.setText(text);
            // Both branches reset the tag background, with resource 0 clearing it, so a recycled
            // card never keeps a stale "selected" tag.
            if (1 == model.getSelected()) {
                holder.mFraTag.setBackgroundResource(R.drawable.bg_icon_choicecoupons_coupons_yixuanze);
                holder.mTvTag.setText("已选择");
            } else {
                holder.mFraTag.setBackgroundResource(0);
                holder.mTvTag.setText("");
            }
        }
    }

    /**
     * Called after each accepted toggle, with the model whose selected flag was just changed.
     */
    public interface IItemclick {
        void itemClick(CouponModel model);
    }
}
