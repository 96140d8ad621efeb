/*
 * Scales every child around its centre by the pinch factor, within 1 to 3 times, and lets a single
 * finger move the scaled children within bounds. While touch is enabled, dispatchTouchEvent gives
 * each event first to the outside GestureDetector, then to the scale detector, then to the pan
 * logic, and only then to the children. mScale is the single zoom state read by setScale, by the
 * pan bounds and by isMinScale. Coming back to scale 1 also clears any pan.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Holds the reader's page: two fingers zoom it (1 to 3 times) and one finger pans a zoomed page.
 * Every touch also goes to the reader's gesture detector (taps, page flings), and each zoom step
 * is reported to the ZoomCallable.
 */
public class ZoomableViewGroup extends FrameLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    public interface ZoomCallable {
        void onScale(float scale);
    }

    private GestureDetector mGestureDetector;
    private ZoomCallable mZoomCallable;
    private boolean mIsTouchEnabled = true;
    private float mScale = MIN_SCALE;
    private float mLastX;
    private float mLastY;
    private final ScaleGestureDetector mScaleDetector;

    public ZoomableViewGroup(Context context) {
        this(context, null);
    }

    public ZoomableViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Factors compound on the current scale: at 2, a factor of 1.1 gives 2.2. At 3,
                // the same factor gives 3.3, which setScale holds at 3.
                setScale(mScale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    public void setZoomCallable(ZoomCallable zoomCallable) {
        mZoomCallable = zoomCallable;
    }

    public void setIsTouchEnabled(boolean isTouchEnabled) {
        mIsTouchEnabled = isTouchEnabled;
    }

    public boolean isMinScale() {
        return mScale <= MIN_SCALE;
    }

    /** back to the page's own size and place */
    public void resetZoomableView() {
        mScale = MIN_SCALE;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(MIN_SCALE);
            getChildAt(i).setScaleY(MIN_SCALE);
            getChildAt(i).setTranslationX(0);
            getChildAt(i).setTranslationY(0);
        }
    }

    private void setScale(float scale) {
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(mScale);
            getChildAt(i).setScaleY(mScale);
        }
        // At scale 1 the pan bounds shrink to zero, so the translation is cleared here as well.
        if (isMinScale()) {
            resetZoomableView();
        }
        // Reported on every scale step, including steps that the clamp leaves at the same value.
        if (mZoomCallable != null) {
            mZoomCallable.onScale(mScale);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsTouchEnabled) {
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(ev);
            }
            mScaleDetector.onTouchEvent(ev);
            panIfZoomed(ev);
        }
        // While touch is enabled, the event counts as handled even when no child takes it, so the
        // rest of the gesture keeps arriving here. While touch is disabled, only the children
        // decide.
        return super.dispatchTouchEvent(ev) || mIsTouchEnabled;
    }

    private void panIfZoomed(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted finger is at the action index, so with two fingers the other one is
                // at index 1 or 0. Panning then continues from the finger that stays, without a
                // jump.
                int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                mLastX = ev.getX(remaining);
                mLastY = ev.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with two or more fingers down belong to the pinch and do not pan.
                if (!isMinScale() && ev.getPointerCount() == 1) {
                    // A child scaled around its centre overhangs each side by (scale - 1) / 2 of
                    // its size, so the translation is clamped to that. A width of 1000 at scale 2
                    // allows -500..500.
                    float maxX = getWidth() * (mScale - 1) / 2;
                    float maxY = getHeight() * (mScale - 1) / 2;
                    for (int i = 0; i < getChildCount(); i++) {
                        float x = getChildAt(i).getTranslationX() + ev.getX() - mLastX;
                        float y = getChildAt(i).getTranslationY() + ev.getY() - mLastY;
                        getChildAt(i).setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
                        getChildAt(i).setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
                    }
                }
                // The last point is updated on every move, even when unzoomed, so a pan after a
                // zoom starts from where the finger is now.
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
        }
    }
}
