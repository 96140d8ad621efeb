package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The shelf's pager: swiping between the pages can be turned off (edit mode), and it pages only
 * while the shelf fragment that holds it is resumed.
 */
public class ShelfViewPager extends ViewPager {

    private boolean mScrollEnable = true;
    private Fragment mShelfPageFragment;

    public ShelfViewPager(Context context) {
        super(context);
    }

    public ShelfViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShelfPageFragment(Fragment shelfPageFragment) {
        mShelfPageFragment = shelfPageFragment;
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    private boolean canPage() {
        return mScrollEnable && (mShelfPageFragment == null || mShelfPageFragment.isResumed());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canPage() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canPage() && super.onTouchEvent(ev);
    }
}
