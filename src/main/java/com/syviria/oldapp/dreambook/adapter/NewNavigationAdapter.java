/*
 * Gives a ViewPager one centre-cropped ImageView per drawable resource id in mImages, using each
 * page's view as its own key object.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The guide's pages: one picture a page.
 */
public class NewNavigationAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<Integer> mImages;

    public NewNavigationAdapter(Context context, List<Integer> images) {
        mContext = context;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(mImages.get(position));
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the page here balances the addView in instantiateItem, so pages the pager drops
        // leave the container.
        container.removeView((View) object);
    }
}
