/*
 * Builds a bar of two text buttons on the given root view. The photo button asks the activity for
 * a screenshot, and the record button starts or stops a recording. A recording flag and a
 * countdown timer are shared between them. Starting sets the flag and a 15-second timer that
 * writes the seconds left on the record button and stops the recording when it runs out.
 * stopRecord cancels the timer, clears the flag and restores the label, and tells the activity
 * only when saving.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.OnLineReadFragment;

/**
 * The AR mode's camera bar (along the bottom, or the side in landscape): a photo of the AR view
 * for the album, and a recording of it of at most 15 seconds, counted down on its button.
 */
public class OpeartionGalleryView implements View.OnClickListener {

    /**
     * With 1000 ms ticks the label counts down in whole seconds; millisUntilFinished / 1000
     * truncates, so 14 600 ms left shows 14.
     */
    private static final long MAX_RECORD_MS = 15000;

    private final BaseARActivity mContext;
    private final TextView mPhotoView;
    private final TextView mRecordView;
    private CountDownTimer mVideoDownTimer;
    private boolean mIsVideoRecording = false;

    public OpeartionGalleryView(BaseARActivity context, ViewGroup rootView, OnLineReadFragment fragment) {
        // Defaults to the portrait layout.
        this(context, rootView, fragment, false);
    }

    public OpeartionGalleryView(BaseARActivity context, ViewGroup rootView, OnLineReadFragment fragment,
                                boolean isLandscape) {
        mContext = context;
        LinearLayout bar = new LinearLayout(context);
        // Landscape stacks the buttons in a column at the end edge, vertically centred; portrait
        // puts them in a row at the bottom centre.
        bar.setOrientation(isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mPhotoView = addButton(bar, R.string.reader_ui_take_picture);
        mRecordView = addButton(bar, R.string.reader_ui_take_video);
        rootView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, isLandscape ? Gravity.END | Gravity.CENTER_VERTICAL
                : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private TextView addButton(LinearLayout bar, int text) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.color.reader_ui_popup);
        // The padding is in raw pixels and is not scaled by density.
        button.setPadding(30, 20, 30, 20);
        // Both buttons share this listener, and onClick tells them apart by identity.
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == mPhotoView) {
            // A photo is refused while a recording runs.
            if (!mIsVideoRecording) {
                mContext.responseTakePhoto(MXRConstant.UNITY_SHARE_TYPE.SCREENSHOT);
            }
        } else if (mIsVideoRecording) {
            stopRecord(true);
        } else {
            startRecord();
        }
    }

    private void startRecord() {
        mIsVideoRecording = true;
        // Kept in a field so stopRecord can cancel it before its 15 seconds are up.
        mVideoDownTimer = new CountDownTimer(MAX_RECORD_MS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mRecordView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Time running out stops and saves, exactly as a second tap does.
                stopRecord(true);
            }
        }.start();
    }

    public boolean isVideoRecording() {
        return mIsVideoRecording;
    }

    /** @param isSave whether the recording is kept (the engine makes it into a video) */
    public void stopRecord(boolean isSave) {
        // Cancelling first prevents a pending tick from overwriting the label restored below.
        stopVideoDownTimer();
        mIsVideoRecording = false;
        mRecordView.setText(R.string.reader_ui_take_video);
        if (isSave) {
            // Only a saving stop tells the activity; resetOpeartionGalleryView passes false.
            mContext.MsgOnFinishCapture();
        }
    }

    public void stopVideoDownTimer() {
        if (mVideoDownTimer != null) {
            mVideoDownTimer.cancel();
            mVideoDownTimer = null;
        }
    }

    public void resetOpeartionGalleryView() {
        if (mIsVideoRecording) {
            // Does nothing unless a recording is running, and then drops it unsaved.
            stopRecord(false);
        }
    }
}
