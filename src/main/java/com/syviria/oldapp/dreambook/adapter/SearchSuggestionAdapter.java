/*
 * Shows recommended zones, each as a cover image and a name, from a list that the adapter owns and
 * the screen fills through getSuggestionModules. A tap on a row starts BooksActivity with the
 * zone's id and name as the extras "tagId" and "tagName". The screen edits the returned list
 * directly, so it has to notify the adapter itself after each change.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The zones recommended when a search finds nothing; a row opens its zone's books.
 */
public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Created once and never replaced, so the reference handed out by getSuggestionModules stays
     * the live list for the adapter's whole life.
     */
    private final List<SearchSuggestionModule> mModules = new ArrayList<>();

    public SearchSuggestionAdapter(Context context) {
        mContext = context;
    }

    /** the list shown, filled by the screen */
    public List<SearchSuggestionModule> getSuggestionModules() {
        return mModules;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchSuggestionModule module = mModules.get(position);
        holder.mTvName.setText(module.getZoneName());
        // The cover address, the target view and a default drawable all go to ImageLoadUtils,
        // which does the loading.
        ImageLoadUtils.loadImage(mContext, module.getZoneCover(), holder.mIvCover, R.drawable.default_special_topic);
        // A new listener is made on each bind and captures this position's module, so a recycled
        // holder opens the zone it shows now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent targets BooksActivity explicitly and starts from the adapter's
                // context, not from the tapped view.
                Intent intent = new Intent(mContext, BooksActivity.class);
                intent.putExtra("tagId", module.getZoneId());
                intent.putExtra("tagName", module.getZoneName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mModules.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvCover;
        TextView mTvName;

        ViewHolder(View itemView) {
            super(itemView);
            mIvCover = (ImageView) itemView.findViewById(R.id.iv_suggestion_cover);
            mTvName = (TextView) itemView.findViewById(R.id.tv_suggestion_name);
        }
    }
}
