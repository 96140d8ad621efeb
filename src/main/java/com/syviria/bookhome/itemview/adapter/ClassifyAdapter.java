/*
 * Lists categories vertically, each row a name over a three-column grid of its tags, and each tag
 * shows its name and book count. setData replaces classifyList and redraws. Binding a row hands
 * its category to ClassifyItem.setData, which refills that row's own tag list and nested adapter.
 * A tapped tag opens the book list screen for that tag through ARouter.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.ClassifyModel;
import com.syviria.bookhome.networkinterface.response.ClassifyTagModel;
import com.syviria.common.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The classify page: one row a category, its name over a grid of its tags with their book counts.
 * A tap on a tag opens the tag's books.
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyItem> {

    private Context context;
    /**
     * Owned by this adapter: setData copies the entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<ClassifyModel> classifyList = new ArrayList<>();

    public ClassifyAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ClassifyModel> list) {
        classifyList.clear();
        // Throws if list is null; an empty list leaves the page with no rows.
        classifyList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClassifyItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClassifyItem(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ClassifyItem holder, int position) {
        holder.setData(classifyList.get(position));
    }

    @Override
    public int getItemCount() {
        return classifyList.size();
    }

    static class ClassifyItem extends BaseItem {
        private TextView tvClassifyName = findViewById(R.id.classifyName);
        /**
         * Each category row keeps its own tags and TagAdapter, so recycling a row only swaps their
         * contents.
         */
        private List<ClassifyTagModel> tags = new ArrayList<>();
        private TagAdapter adapter = new TagAdapter();

        ClassifyItem(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_classify);
            RecyclerView rvTagList = findViewById(R.id.tagList);
            // Three tags per grid row: seven tags, for example, fill rows of 3, 3 and 1.
            rvTagList.setLayoutManager(new GridLayoutManager(context, 3));
            // Drags over the grid scroll the outer category list, not the grid.
            rvTagList.setNestedScrollingEnabled(false);
            rvTagList.setAdapter(adapter);
        }

        void setData(ClassifyModel model) {
            tvClassifyName.setText(model.getName());
            tags.clear();
            tags.addAll(model.getTags());
            adapter.notifyDataSetChanged();
        }

        private class TagItem extends BaseItem {
            private TextView tvTagName = findViewById(R.id.tagName);
            private TextView tvBookCount = findViewById(R.id.bookCount);

            TagItem(Context context, ViewGroup parent) {
                super(context, parent, R.layout.item_classify_tag);
            }

            void setData(final ClassifyTagModel tag) {
                tvTagName.setText(tag.getTagName());
                // String.valueOf is needed, because setText with a bare int would look the number
                // up as a string resource id.
                tvBookCount.setText(String.valueOf(tag.getBookCount()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the tag id and name along with two fixed extras, all under these
                        // exact keys.
                        ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", tag.getTagId())
                                .withString("tagName", tag.getTagName()).withString("laypertype", "one_layer")
                                .withInt("download_source_type", 6).navigation();
                    }
                });
            }
        }

        private class TagAdapter extends RecyclerView.Adapter<TagItem> {
            @NonNull
            @Override
            public TagItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // mContext is the enclosing ClassifyItem's, as TagAdapter is an inner class of it.
                return new TagItem(mContext, parent);
            }

            @Override
            public void onBindViewHolder(@NonNull TagItem holder, int position) {
                holder.setData(tags.get(position));
            }

            @Override
            public int getItemCount() {
                return tags.size();
            }
        }
    }
}
