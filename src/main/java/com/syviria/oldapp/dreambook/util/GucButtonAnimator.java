package com.syviria.oldapp.dreambook.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wobbles the reader's own (UGC) buttons while they are being edited: a wobbling button can be
 * dragged or dropped on the rubbish bin.
 */
public class GucButtonAnimator {

    private final List<View> mViews = new ArrayList<View>();
    private final Map<View, ObjectAnimator> mAnimators = new HashMap<View, ObjectAnimator>();

    public void addView(View view) {
        if (view != null && !mViews.contains(view)) {
            mViews.add(view);
        }
    }

    public void remove(View view) {
        stop(view);
        mViews.remove(view);
    }

    public void removeAll() {
        stopAll();
        mViews.clear();
    }

    /** starts the wobble of one button */
    public void start(View view) {
        if (view == null || mAnimators.containsKey(view)) {
            return;
        }
        addView(view);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", -5f, 5f);
        animator.setDuration(120);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        mAnimators.put(view, animator);
    }

    public void startAll() {
        for (View view : mViews) {
            start(view);
        }
    }

    private void stop(View view) {
        ObjectAnimator animator = mAnimators.remove(view);
        if (animator != null) {
            animator.cancel();
            view.setRotation(0);
        }
    }

    public void stopAll() {
        for (View view : new ArrayList<View>(mAnimators.keySet())) {
            stop(view);
        }
    }

    /** holds the wobbling buttons still while one is dragged */
    public void pauseAll() {
        for (ObjectAnimator animator : mAnimators.values()) {
            animator.pause();
        }
    }

    public void restartAll() {
        for (ObjectAnimator animator : mAnimators.values()) {
            animator.resume();
        }
    }

    public boolean isStart() {
        return !mAnimators.isEmpty();
    }

    /** a button can be moved while it wobbles */
    public boolean canMove(View view) {
        return mAnimators.containsKey(view);
    }
}
