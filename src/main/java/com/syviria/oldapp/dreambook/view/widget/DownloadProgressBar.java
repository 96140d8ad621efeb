package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The detail page's download button: a bar filled to the download's percent with the state's
 * word on it. State -1 (not on this device) shows the view given by setInitialView (the price
 * label); 0 waiting, 1 paused, 2 downloading, 3 downloaded (open), -2 an update is ready.
 * A VIP book's bar has the VIP colour.
 */
public class DownloadProgressBar extends FrameLayout {

    private final TextView mLabel;
    private final Paint mFill = new Paint();
    private View mInitialView;
    private int mStateType = -1;
    private float mProgress;

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(getResources().getColor(R.color.detail_download_bg));
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setTextColor(getResources().getColor(R.color.white));
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** the label of state -1, shown in place of the state's word */
    public void setInitialView(View view) {
        if (mInitialView != null) {
            removeView(mInitialView);
        }
        mInitialView = view;
        addView(view);
        update();
    }

    public void setStateType(int stateType) {
        mStateType = stateType;
        update();
    }

    /** @param vipFlag 1 for a VIP book */
    public void setProgress(float progress, int vipFlag) {
        mProgress = Math.max(0, Math.min(100, progress));
        mFill.setColor(getResources().getColor(vipFlag == 1 ? R.color.detail_download_vip : R.color.detail_download_fill));
        update();
    }

    private void update() {
        if (mInitialView != null) {
            mInitialView.setVisibility(mStateType == -1 ? VISIBLE : GONE);
        }
        mLabel.setVisibility(mStateType == -1 ? GONE : VISIBLE);
        mLabel.setText(stateText(getContext(), mStateType, mProgress));
        invalidate();
    }

    /** the word of a download state, with the percent where it counts */
    static String stateText(Context context, int stateType, float progress) {
        switch (stateType) {
            case 0:
                return context.getString(R.string.download_state_wait);
            case 1:
                return context.getString(R.string.download_state_pause, (int) progress);
            case 2:
                return context.getString(R.string.download_state_loading, (int) progress);
            case 3:
                return context.getString(R.string.download_state_open);
            case -2:
                return context.getString(R.string.download_state_update);
            default:
                return context.getString(R.string.free_download);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStateType != -1) {
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mFill);
        }
    }
}
