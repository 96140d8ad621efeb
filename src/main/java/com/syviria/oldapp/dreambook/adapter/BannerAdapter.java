/*
 * Supplies one full-size, centre-cropped ImageView per PressBanner to an AdapterView using Gallery
 * layout params, loading each banner's picture through PicassoManager.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.PressBanner;

import java.util.List;

/**
 * The banner view's pictures, one a banner.
 */
public class BannerAdapter extends BaseAdapter {

    private final List<PressBanner> mBanners;
    private final Context mContext;

    /**
     * Keeps the list it is given rather than a copy, so changes the caller makes show on the next
     * notify.
     */
    public BannerAdapter(List<PressBanner> banners, Context context) {
        mBanners = banners;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public PressBanner getItem(int position) {
        return mBanners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is an ImageView; anything else gets a fresh one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundResource(R.color.views_banner_bg);
        // Clearing the drawable keeps a reused view from showing the previous banner while its
        // picture loads or when this banner has no picture; the background colour shows instead.
        view.setImageDrawable(null);
        String picture = mBanners.get(position).getBannerImagePath();
        if (!TextUtils.isEmpty(picture)) {
            PicassoManager.getInstance().displayBookIcon(picture, view);
        }
        return view;
    }
}
