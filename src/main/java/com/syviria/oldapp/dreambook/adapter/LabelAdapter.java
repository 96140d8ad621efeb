/*
 * Binds one row for each ParentLabel: the parent's name in its RGB color and its icon, then a
 * WrapTextView rebuilt with one TextView per child label. Each child is drawn filled or outlined
 * according to its selected flag. Child taps pass from WrapTextView to this adapter's onClick,
 * which gives the tapped view and its ChildLabel tag to OnLabelItemClickListener. The adapter
 * never changes a selection flag itself. Rows with at most two children get newly built layout
 * params for the right block, and other rows restore the params taken from the layout when the
 * holder was made.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.ChildLabel;
import com.syviria.oldapp.dreambook.model.ParentLabel;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的标签:
 * 嵌套:
 * -父标签(显示父标签的头像,名字)
 * -子标签(根据父标签中的子标签列表,在WrapTextView中动态添加子标签的Item)
 */

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<ParentLabel> mList;
    private List<ChildLabel> mSelectList = new ArrayList<>();
    /**
     * Corner radius and stroke width for the child backgrounds, resolved once in the constructor
     * instead of on every bind.
     */
    private float mRadius;
    private float mLineWidth;
    private int mTransparentColor;
    private int mWhiteColor;
    private int mLabelId = -1;
    private boolean isAddView = true;

    public LabelAdapter(Context context, List<ParentLabel> list) {
        mContext = context;
        mList = list;

        mRadius = mContext.getResources().getDimension(R.dimen.login_register_15);
        mLineWidth = mContext.getResources().getDimension(R.dimen.login_register_05);
        mTransparentColor = mContext.getResources().getColor(R.color.transparent);
        mWhiteColor = mContext.getResources().getColor(R.color.white);
    }

    private OnLabelItemClickListener mOnLabelItemClickListener;

    public void setOnLabelItemClickListener(OnLabelItemClickListener onLabelItemClickListener) {
        this.mOnLabelItemClickListener = onLabelItemClickListener;
    }

    public interface OnLabelItemClickListener {
        void onLabelItemClick(View view, Object tag);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.my_label_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final ParentLabel parentLabel = mList.get(position);//左侧父级标签
        // These channels are combined with Color.rgb, so (255, 128, 0) gives the opaque color
        // 0xFFFF8000. The same color is used for the parent text and every child.
        final int rRgb = parentLabel.getrRgb();
        final int gRgb = parentLabel.getgRgb();
        final int bRgb = parentLabel.getbRgb();

        viewHolder.leftTextView.setText(parentLabel.getParentAttentionName());
        viewHolder.leftTextView.setTextColor(Color.rgb(rRgb, gRgb, bRgb));//左边Text字体的颜色
        if (!TextUtils.isEmpty(parentLabel.getParentAttentionIcon()))
            Picasso.with(mContext).load(parentLabel.getParentAttentionIcon()).error(R.drawable.head_default_new).into(viewHolder.leftImageView);
        else {
            // Cancelling stops a load started for this view's previous row from later replacing
            // the default image.
            Picasso.with(mContext).cancelRequest(viewHolder.leftImageView);
            viewHolder.leftImageView.setImageResource(R.drawable.head_default_new);
        }

        final List<ChildLabel> childLabelList = parentLabel.getChildLabelList();//获取子标签列表
        // Holders are recycled, so without clearing, the child views from earlier binds would pile
        // up in the WrapTextView.
        viewHolder.wrapTextView.removeAllViews();
        // getChildLabelList must not return null, because size() is called on it directly here and
        // below.
        if (childLabelList.size() > 0) {
            for (int j = 0; j < childLabelList.size(); j++) {
                ChildLabel childLabel = childLabelList.get(j);//从List中获取子标签对象
                TextView childTV = new TextView(mContext);
                childTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                childTV.setText(childLabel.getAttentionName());
                // The ChildLabel stored as the tag is the object onClick hands to the listener.
                childTV.setTag(childLabel);
                // A selected child gets white text on the parent color. An unselected child gets
                // parent-colored text, and the two color arguments to getShapeDrawableBackground
                // are swapped.
                if (childLabel.getSelected() == 1) { //判断鉴别1,0是否被选中
                    childTV.setTextColor(mWhiteColor);
                    childTV.setBackground(MethodUtil.getInstance().getShapeDrawableBackground(
                            mRadius, mLineWidth, mTransparentColor, Color.rgb(rRgb, gRgb, bRgb)));
                } else {
                    childTV.setTextColor(Color.rgb(rRgb, gRgb, bRgb));
                    childTV.setBackground(MethodUtil.getInstance().getShapeDrawableBackground(
                            mRadius, mLineWidth, Color.rgb(rRgb, gRgb, bRgb), mTransparentColor
                    ));
                }
                viewHolder.wrapTextView.addView(childTV);
            }
        }
        // Zero, one or two children get new wrap-content params, margins from the
        // login_register_15 and login_register_10 dimens, and a position to the right of the left
        // parent view.
        if (childLabelList.size() <= 2) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) mContext.getResources().getDimension(R.dimen.login_register_15),
                    (int) mContext.getResources().getDimension(R.dimen.login_register_10),
                    0,
                    (int) mContext.getResources().getDimension(R.dimen.login_register_10));
            params.addRule(RelativeLayout.RIGHT_OF, viewHolder.leftParentView.getId());//放在左侧父标签的右边
            viewHolder.rightParentView.setLayoutParams(params);
        } else {
            // Restoring the original params keeps a recycled holder from keeping the params set
            // earlier for a row with few children.
            viewHolder.rightParentView.setLayoutParams(viewHolder.rightParentParams);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * 标签item的点击
     */
    @Override
    public void onClick(final View v) {
        // v is the child TextView that was tapped, and its tag is the ChildLabel set during bind.
        if (v == null) return;
        if (mOnLabelItemClickListener != null) {
            mOnLabelItemClickListener.onLabelItemClick(v, v.getTag());
        }
    }

    /**
     * 初始化控件
     */

    class ViewHolder extends RecyclerView.ViewHolder {

        private WrapTextView wrapTextView;
        private TextView leftTextView;
        private ImageView leftImageView;
        private View leftParentView;
        private View rightParentView;
        private ViewGroup.LayoutParams rightParentParams;

        public ViewHolder(View view) {
            super(view);
            rightParentView = view.findViewById(R.id.ll_right_parent);
            // Read before any bind calls setLayoutParams, so it holds the params from the layout
            // file. Later binds give the view a new params object rather than changing this one.
            rightParentParams = rightParentView.getLayoutParams();
            leftParentView = view.findViewById(R.id.ll_left_parent);
            leftTextView = (TextView) view.findViewById(R.id.tv_label);
            leftImageView = (ImageView) view.findViewById(R.id.iv_label);
            wrapTextView = (WrapTextView) view.findViewById(R.id.wrapTextView);
            // Each holder registers the adapter once, and the adapter then serves as the click
            // target for every child later added to this WrapTextView.
            wrapTextView.setOnItemClickListener(LabelAdapter.this);//设置wrapTextView内部标签的点击事件
        }

    }


}
