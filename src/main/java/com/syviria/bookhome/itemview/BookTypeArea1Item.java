/*
 * Shows a titled floor of topic cards in a non-looping ViewPager with a circle indicator, plus an
 * optional "more" link. setData sets the title and the more link, replaces topicList with the
 * model's items and refreshes the adapter. It shows the indicator only for two or more topics.
 * TopicAdapter builds a fresh TopicItem view for each page and tags it with its model, so a tap
 * opens the book list for that topic. parseTagId turns numeric item ids into tag ids.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.bookhome.widget.RoundedImageView;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class BookTypeArea1Item extends BaseItem {
    private TextView tvFloorName;
    private FrameLayout topicFrameLayout;
    private TextView tvFloorMore;
    private ViewPager vpTopicList;
    /**
     * Shared with TopicAdapter, which reads it for its page count and for each page's model.
     */
    private List<HomepageItemModel> topicList = new ArrayList<>();
    private TopicAdapter adapter;
    private CircleIndicator indicator;

    public BookTypeArea1Item(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_type_are_1);
        tvFloorName = (TextView) itemView.findViewById(R.id.floorName);
        tvFloorMore = (TextView) itemView.findViewById(R.id.floorMore);
        topicFrameLayout = (FrameLayout) findViewById(R.id.topicFrameLayout);
        vpTopicList = (ViewPager) findViewById(R.id.topicList);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topicFrameLayout.getLayoutParams();
        // Height in proportion to the screen width less 10dp, times 245/543. On a 1080 px screen
        // at density 3 this is (1080 − 30) × 245 / 543 = 473 px with integer division. Multiplying
        // before dividing keeps the precision.
        layoutParams.height = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 10)) * 245 / 543;
        topicFrameLayout.setLayoutParams(layoutParams);
        adapter = new TopicAdapter();
        vpTopicList.setAdapter(adapter);
        indicator.setViewPager(vpTopicList);
    }

    public void setData(HomepageFirstModel homepageFirstModel) {

        tvFloorName.setText(homepageFirstModel.getModuleName());
        if (homepageFirstModel.isHasMore()) {
            tvFloorMore.setVisibility(View.VISIBLE);
            tvFloorMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/oldApp/SpecialTopicActivity").navigation();
                }
            });
        } else {
            tvFloorMore.setVisibility(View.GONE);
            // The listener is cleared together with the hide, so a reused item does not keep a
            // stale "more" action.
            tvFloorMore.setOnClickListener(null);
        }
        topicList.clear();
        // getItems() must return a non-null list, because addAll throws on null.
        topicList.addAll(homepageFirstModel.getItems());
        adapter.notifyDataSetChanged();
        // With 0 or 1 topics the indicator is INVISIBLE rather than GONE, so it keeps its space
        // and the layout height does not change.
        if (topicList.size() < 2) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    private class TopicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per topic with no looping, unlike the banner pager.
            return topicList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            TopicItem topicItem;
            // Each page gets its own view, since child indices do not follow page positions.
            topicItem = new TopicItem(mContext);
            container.addView(topicItem);
            topicItem.setData(topicList.get(position));
            // The page keeps its model as its tag so the click handler reads the topic of the
            // tapped page.
            topicItem.setTag(topicList.get(position));
            topicItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomepageItemModel model = (HomepageItemModel) view.getTag();
                    // An item id that is not all digits, or too long for an int, opens with tagId 0.
                    ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", TextUtils.isDigitsOnly(model.getItemId()) ? parseTagId(model.getItemId()) : 0).withString("tagName", model.getItemName()).withString("special_icon", model.getItemIcon()).withString("special_desc", model.getItemDesc()).withString("laypertype", "one_layer").withInt("download_source_type", 6).navigation();
                }
            });
            return topicItem;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that belongs to this page.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Forces every page to be rebuilt on notifyDataSetChanged so that replaced topics do
            // not keep old views.
            return POSITION_NONE;
        }
    }

    /** a topic's item id as a tag id, 0 when it does not fit in an int; also used by BookTypeArea2Item */
    static int parseTagId(String itemId) {
        // An empty id passes isDigitsOnly, which returns true for "", and parseInt then throws, so
        // it yields 0. Digit strings past the int range, such as "3000000000", also yield 0.
        try {
            return Integer.parseInt(itemId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Card view for a single topic: an image area of fixed proportions, a VIP badge and text
     * fields, inflated from item_home_topic into this layout.
     */
    private class TopicItem extends LinearLayout {
        private RoundedImageView rivTopicImage;
        private RelativeLayout rlTopicLayout;
        private ImageView ivVipIcon;
        private TextView tvTopicName;
        private TextView tvTopicDesc;

        public TopicItem(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.item_home_topic, this, true);
            rivTopicImage = (RoundedImageView) findViewById(R.id.topicImage);
            rlTopicLayout = (RelativeLayout) findViewById(R.id.topicLayout);
            ivVipIcon = (ImageView) findViewById(R.id.vipIcon);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTopicLayout.getLayoutParams();
            // The image area height is (screen width − 10dp) × 122 / 331. On a 1080 px screen at
            // density 3 this gives 1050 × 122 / 331 = 387 px.
            layoutParams.height = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 10)) * 122 / 331;
            rlTopicLayout.setLayoutParams(layoutParams);
            tvTopicName = (TextView) findViewById(R.id.topicName);
            tvTopicDesc = (TextView) findViewById(R.id.topicDesc);
            // The name view is hidden for good; setData still writes into it, but only the
            // description is visible.
            tvTopicName.setVisibility(View.GONE);
        }

        public void setData(HomepageItemModel homepageItemModel) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.shape_bg);
            Glide.with(this).load(homepageItemModel.getItemIcon()).apply(requestOptions).into(rivTopicImage);
            tvTopicName.setText(homepageItemModel.getItemName());
            tvTopicDesc.setText(homepageItemModel.getItemDesc());
            // The badge is set both ways on every call, so the view always matches the current
            // model's VIP flag.
            if (homepageItemModel.isVipFlag()) {
                ivVipIcon.setVisibility(View.VISIBLE);
            } else {
                ivVipIcon.setVisibility(View.GONE);
            }
        }
    }
}
