/*
 * Shows one home-page floor as a titled two-column grid of topic cards. setData fills the title,
 * toggles the "more" link and copies the floor's items into topicList, which TopicAdapter reads
 * for its count and for each card it binds. Each TopicItem binds one HomepageItemModel to an
 * image, a VIP badge, a name and a description, and opens the book list for that topic when
 * tapped.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

public class BookTypeArea2Item extends BaseItem {

    /**
     * Owned here and read by TopicAdapter; it is refilled in place, so the adapter always reads
     * this same list instance.
     */
    private List<HomepageItemModel> topicList = new ArrayList<>();

    /**
     * Java runs field initializers only after the super(...) call in the constructor returns, so
     * these lookups happen after BaseItem has been given the floor layout.
     */
    private TextView tvFloorName = findViewById(R.id.floorName);
    private TextView tvFloorMore = findViewById(R.id.floorMore);
    private RecyclerView rvTopicList = findViewById(R.id.topicTwo);

    private TopicAdapter adapter;

    public BookTypeArea2Item(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_type_are_2);

        // Two columns, so six topics, for example, lay out as three rows of two.
        rvTopicList.setLayoutManager(new GridLayoutManager(context, 2));

        adapter = new TopicAdapter();
        rvTopicList.setAdapter(adapter);

    }

    public void setData(HomepageFirstModel model) {
        tvFloorName.setText(model.getModuleName());

        // Both branches set visibility and the listener because this holder is recycled across
        // floors; without the else, a floor with no more link would keep the previous floor's link
        // and its click action.
        if (model.isHasMore()) {
            tvFloorMore.setVisibility(View.VISIBLE);
            tvFloorMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/oldApp/SpecialTopicActivity").navigation();
                }
            });
        } else {
            tvFloorMore.setVisibility(View.GONE);
            tvFloorMore.setOnClickListener(null);
        }

        // Clearing first makes this a replace rather than an append: rebinding with a three-item
        // floor after a five-item one shows three cards, not eight.
        topicList.clear();
        topicList.addAll(model.getItems());
        adapter.notifyDataSetChanged();
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicItem> {
        @NonNull
        @Override
        public TopicItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the outer item's context, so every card is built with the context this floor
            // was created with.
            return new TopicItem(BookTypeArea2Item.this.mContext, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull TopicItem holder, int position) {
            holder.setData(topicList.get(position));
        }

        @Override
        public int getItemCount() {
            return topicList.size();
        }
    }

    private class TopicItem extends BaseItem {

        private RelativeLayout rlTopicLayout = findViewById(R.id.topicLayout);
        private RoundedImageView rivTopicImage = findViewById(R.id.topicImage);
        private ImageView ivVipIcon = findViewById(R.id.vipIcon);
        private TextView tvTopicName = findViewById(R.id.topicName);
        private TextView tvTopicDesc = findViewById(R.id.topicDesc);

        public TopicItem(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_home_topic);
        }

        /**
         * The placeholder drawable shows until Glide finishes loading the icon into the rounded
         * image.
         */
        public void setData(HomepageItemModel model) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.shape_bg);

            Glide.with(itemView)
                    .load(model.getItemIcon())
                    .apply(options)
                    .into(rivTopicImage);

            // Visibility is set on every bind because a recycled card would otherwise keep the
            // badge from an earlier VIP topic.
            if (model.isVipFlag()) {
                ivVipIcon.setVisibility(View.VISIBLE);
            } else {
                ivVipIcon.setVisibility(View.GONE);
            }

            tvTopicName.setText(model.getItemName());
            tvTopicDesc.setText(model.getItemDesc());

            // The tag carries the bound model to the click listener below.
            itemView.setTag(model);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the tag gives the model from the latest bind of this card view.
                    HomepageItemModel model = (HomepageItemModel) v.getTag();

                    // Ids made only of digits that fit in an int are passed as tagId; any other id sends 0.
                    ARouter.getInstance().build("/oldApp/BooksActivity")
                            .withInt("tagId", TextUtils.isDigitsOnly(model.getItemId())?BookTypeArea1Item.parseTagId(model.getItemId()):0)
                            .withString("tagName", model.getItemName())
                            .withString("special_icon", model.getItemIcon())
                            .withString("special_desc", model.getItemDesc())
                            .withString("laypertype", "one_layer")
                            .withInt("download_source_type", 6)
                            .navigation();
                }
            });
        }
    }

}
