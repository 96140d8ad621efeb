/*
 * Stops a ViewPager from paging while the scroll flag is false. Interception is refused, so no
 * drag can start from a child. The pager's own touch handling swallows every event and notifies
 * the optional listener on each move. Setting the flag back to true restores normal paging.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScrollble); it tells a listener when a swipe
 * was refused, so the page can say why.
 */
public class CanotSlidingViewpager extends ViewPager {

    public interface onScrolledListener {
        void showToast();
    }

    private boolean mScrollble = true;
    private onScrolledListener mListener;

    public CanotSlidingViewpager(Context context) {
        super(context);
    }

    public CanotSlidingViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        mScrollble = scrollble;
    }

    public void setOnScrolledListener(onScrolledListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits while disabled, so the parent never sees the event and no drag state
        // begins.
        return mScrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollble) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE && mListener != null) {
                mListener.showToast();
            }
            // Consuming the gesture keeps it from reaching parents; one swipe brings many
            // ACTION_MOVE events, so showToast can be called many times per drag.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
