/*
 * Drives a WaveView's waveShiftRatio and waterLevelRatio properties through one AnimatorSet.
 * setProgress only stores the clamped target, and nothing moves until start. start ends any
 * running set and plays a new one: the shift loops forever while the level glides to the target.
 */
package com.syviria.oldapp.dreambook.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.syviria.oldapp.dreambook.view.widget.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves a WaveView: its wave flows on without end and its water rises to the progress set
 * (0..1; more counts as full).
 */
public class WaveHelper {

    private final WaveView mWaveView;
    private float mProgress;
    private AnimatorSet mAnimatorSet;

    public WaveHelper(WaveView waveView) {
        mWaveView = waveView;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        mProgress = Math.max(0f, Math.min(1f, progress));
    }

    /** (re)starts the animation towards the progress set */
    public void start() {
        // Ending, not cancelling, jumps the old level animation to its target, so the level read
        // below starts where the previous start was heading.
        cancel();
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator shift = ObjectAnimator.ofFloat(mWaveView, "waveShiftRatio", 0f, 1f);
        // One shift from 0 to 1 each second, repeated with a linear interpolator, so the wave
        // moves at a steady speed.
        shift.setRepeatCount(ValueAnimator.INFINITE);
        shift.setDuration(1000);
        shift.setInterpolator(new LinearInterpolator());
        animators.add(shift);
        ObjectAnimator level = ObjectAnimator.ofFloat(mWaveView, "waterLevelRatio", mWaveView.getWaterLevelRatio(), mProgress);
        level.setDuration(500);
        level.setInterpolator(new DecelerateInterpolator());
        animators.add(level);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    public void cancel() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
            mAnimatorSet = null;
        }
    }
}
