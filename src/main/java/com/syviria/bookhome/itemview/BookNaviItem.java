/*
 * Shows a horizontal row of navigation icons, each loaded with Glide and labelled with its name,
 * and opens a screen chosen by the icon's type when tapped. Types 1 to 5 each log a MobclickAgent
 * event, except type 3 when the user is not logged in. setData copies the list into naviList,
 * which the nested adapter reads for its count, its item widths and its binding. An empty or null
 * list hides the row. Each bound view stores its model's type as its tag, and the click handler
 * switches on that tag.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.DensityUtil;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookNaviItem extends BaseItem {
    private RecyclerView rvNaviList;
    private NaviAdapter adapter;
    /**
     * Shared with NaviAdapter; it is replaced as a whole on each non-empty setData.
     */
    private List<HomepageNaviModel> naviList = new ArrayList<>();

    public BookNaviItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_navi);
        rvNaviList = (RecyclerView) itemView.findViewById(R.id.rvNaviList);
        rvNaviList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new NaviAdapter();
        rvNaviList.setAdapter(adapter);
    }

    public void setData(List<HomepageNaviModel> model) {
        // Returns before touching naviList, so the old icons and the adapter stay as they were
        // while the row is hidden.
        if (model == null || model.size() == 0) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        naviList.clear();
        naviList.addAll(model);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holder for a single icon cell: an image and a label inflated from item_navi.
     */
    private class NaviItem extends BaseItem {
        private ImageView ivIconImage;
        private TextView tvIconName;

        public NaviItem(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_navi);
            ivIconImage = (ImageView) itemView.findViewById(R.id.ivIcon);
            tvIconName = (TextView) itemView.findViewById(R.id.tvIconName);
        }

        public void setData(HomepageNaviModel model) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.shape_bg);
            // Shows the shape_bg placeholder until the icon loads. Glide.with(itemView) ties the
            // load to the lifecycle of the screen that holds the view.
            Glide.with(itemView).load(model.getImage()).apply(requestOptions).into(ivIconImage);
            tvIconName.setText(model.getName());
        }
    }

    private class NaviAdapter extends RecyclerView.Adapter<NaviItem> {
        @NonNull
        @Override
        public NaviItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            NaviItem naviItem = new NaviItem(mContext, parent);
            return naviItem;
        }

        @Override
        public void onBindViewHolder(@NonNull NaviItem holder, int position) {
            // With five or more icons, each takes a fifth of the screen width and the rest scroll.
            // With fewer, they share the width evenly; for example, 4 icons on a 1080 px screen
            // get 270 px each. An empty list keeps the layout width and avoids dividing by zero.
            // The width is set on every bind, so recycled holders follow the current list size.
            if (naviList.size() >= 5) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.width = DensityUtil.getScreenWidth(mContext) / 5;
                holder.itemView.setLayoutParams(layoutParams);
            } else if (naviList.size() != 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.width = DensityUtil.getScreenWidth(mContext) / naviList.size();
                holder.itemView.setLayoutParams(layoutParams);
            }
            HomepageNaviModel model = naviList.get(position);
            holder.setData(model);
            // The type goes in the tag so the shared-style listener reads it at tap time; the
            // handler casts it back to int.
            holder.itemView.setTag(model.getType());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types 1 to 5 map to screens; any other type does nothing.
                    switch ((int) v.getTag()) {
                        case 1:
                            ARouter.getInstance().build("/bookCity/BookClassifyActivity").navigation();
                            MobclickAgent.onEvent(mContext, "Bookstore_classify_click");
                            break;
                        case 2:
                            ARouter.getInstance().build("/bookCity/RankListActivity").navigation();
                            MobclickAgent.onEvent(mContext, "Bookstore_Rank_click");
                            break;
                        case 3:
                            // Logged-in users get the event and the QA screen; others are sent to
                            // login, and no event is logged.
                            if (MethodUtil.getInstance().isUserLogin(mContext)) {
                                MobclickAgent.onEvent(mContext, "Bookstore_QuestionPK_click");
                                ARouter.getInstance().build("/oldApp/QAActivity").navigation();
                            } else {
                                MethodUtil.getInstance().goLogin(mContext);
                            }
                            break;
                        case 4:
                            ARouter.getInstance().build("/oldApp/TopicSearchActivity").withString("tag", "topic_page_type").navigation();
                            MobclickAgent.onEvent(mContext, "Bookstore_Activity_click");
                            break;
                        case 5:
                            MobclickAgent.onEvent(mContext, "Bookstore_VIP_click");
                            ARouter.getInstance().build("/user_module/VIPActivity").navigation();
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count always follows naviList, so the widths computed in onBindViewHolder
            // divide by the same size the list shows.
            return naviList.size();
        }
    }
}
