/*
 * Shows a download button as centred text on a background, with a rectangle in the fill paint
 * drawn from the left edge across the progress percent of the width. Setting the state or the
 * progress rewrites the text through update and redraws. While the state is -1, the bar is not
 * drawn and the text is the download string.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * A small download button of a book in a list: the state's word on a bar filled to the
 * percent (states as DownloadProgressBar's; -1: download).
 */
public class TextProgressBar extends TextView {

    private final Paint mFill = new Paint();
    private int mStateType = -1;
    private float mProgress;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.detail_download_bg));
        setTextColor(getResources().getColor(R.color.white));
        mFill.setColor(getResources().getColor(R.color.detail_download_fill));
        update();
    }

    public void setStateType(int stateType) {
        mStateType = stateType;
        update();
    }

    public void setProgress(float progress) {
        // Clamped to 0..100 so the bar never passes either edge: 150 draws as a full bar and -5 as
        // none.
        mProgress = Math.max(0, Math.min(100, progress));
        update();
    }

    private void update() {
        setText(mStateType == -1 ? getContext().getString(R.string.download)
                : DownloadProgressBar.stateText(getContext(), mStateType, mProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStateType != -1) {
            canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mFill);
        }
        // The bar is drawn first, so the text drawn by super.onDraw lies on top of it.
        super.onDraw(canvas);
    }
}
