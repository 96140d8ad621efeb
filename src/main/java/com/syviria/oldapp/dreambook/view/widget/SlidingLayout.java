package com.syviria.oldapp.dreambook.view.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a screen's content and closes the screen on a swipe to the right, begun near the left
 * edge. Swipes begun on the views added with addOtherView (which scroll sideways themselves)
 * are left to them.
 */
public class SlidingLayout extends FrameLayout {

    /** the share of the width, from the left edge, where a closing swipe may begin */
    private static final float EDGE = 0.15f;
    /** the share of the width a swipe must cover to close */
    private static final float CLOSE = 0.3f;

    private final Activity mActivity;
    private final List<View> mOtherViews = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mTracking;

    public SlidingLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** a view whose own sideways swipes must not close the screen */
    public void addOtherView(View view) {
        mOtherViews.add(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mTracking = mDownX < getWidth() * EDGE && !onOtherView(mDownX, mDownY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                return mTracking && dx > mTouchSlop && dx > 2 * Math.abs(event.getRawY() - mDownY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mTracking
                && event.getRawX() - mDownX > getWidth() * CLOSE) {
            mTracking = false;
            mActivity.finish();
        }
        return mTracking;
    }

    private boolean onOtherView(float x, float y) {
        Rect rect = new Rect();
        for (View view : mOtherViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
