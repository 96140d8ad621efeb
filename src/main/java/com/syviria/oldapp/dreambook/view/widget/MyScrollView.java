/*
 * Adds a switch to a ScrollView. While it is on, the view neither intercepts touches from its
 * children nor handles touches itself, so a list inside it gets the drag. Turning it off restores
 * normal scrolling.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can be told to keep still (setViewNoScroll(true)) while a list inside it
 * scrolls.
 */
public class MyScrollView extends ScrollView {

    private boolean mNoScroll;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while stilled leaves the event unconsumed, so it goes back up to the
        // parent.
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
