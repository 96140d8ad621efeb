/*
 * Builds its own full-screen layout in code: a centred VideoView, a hidden replay label and a
 * close label at the top end, on a black window. Every public constructor turns its source into a
 * Uri and delegates to the private constructor, which starts playback at once. play seeks to the
 * clip start and, when an end is set, posts mClipEnd to stop after the clip length. Both the
 * natural end and the clip end reach onCompletion, which shows the replay label or closes.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.syviria.oldapp.dreambook.R;

/**
 * A hot spot's video (a file, or a clip of it from start to end, or a raw resource) played over
 * the reader. The close mark stops it; when it ends it closes, or offers a replay when asked.
 */
public class VideoViewDialog extends Dialog implements MediaPlayer.OnCompletionListener {

    private final VideoView mVideoView;
    private final TextView mReplayView;
    private final boolean mIsShowReplayButton;
    /**
     * Clip bounds in milliseconds; both 0 means the whole video from its start.
     */
    private final int mStartMs;
    private final int mEndMs;

    /** @param statisticsType how the hot spot was reached (the reader counts it) */
    public VideoViewDialog(Context context, String path, int statisticsType) {
        this(context, Uri.parse(path), false, 0, 0);
    }

    /** plays the clip from startTime to endTime (seconds; an end of 0 plays to the end) */
    public VideoViewDialog(Context context, String path, float startTime, float endTime, int statisticsType) {
        this(context, Uri.parse(path), false, startTime, endTime);
    }

    public VideoViewDialog(Context context, String path, boolean isShowReplayButton) {
        this(context, Uri.parse(path), isShowReplayButton, 0, 0);
    }

    public VideoViewDialog(Context context, int resourceId, boolean isShowReplayButton) {
        this(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId),
                isShowReplayButton, 0, 0);
    }

    private VideoViewDialog(Context context, Uri uri, boolean isShowReplayButton, float startTime, float endTime) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mIsShowReplayButton = isShowReplayButton;
        // Seconds become milliseconds, and the int cast drops any fraction: 1.25 s gives 1250 ms.
        mStartMs = (int) (startTime * 1000);
        mEndMs = (int) (endTime * 1000);
        FrameLayout root = new FrameLayout(context);
        mVideoView = new VideoView(context);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The labels are added after the video, so in the FrameLayout they lie on top of it and
        // receive taps; a replay seeks back to mStartMs through play.
        mReplayView = addLabel(root, R.string.reader_ui_replay, Gravity.CENTER);
        mReplayView.setVisibility(View.GONE);
        mReplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplayView.setVisibility(View.GONE);
                play();
            }
        });
        addLabel(root, R.string.reader_ui_close_mark, Gravity.TOP | Gravity.END).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mVideoView.setOnCompletionListener(this);
        mVideoView.setVideoURI(uri);
        play();
    }

    private static TextView addLabel(FrameLayout root, int text, int gravity) {
        TextView label = new TextView(root.getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(20);
        label.setPadding(24, 24, 24, 24);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    private void play() {
        mVideoView.seekTo(mStartMs);
        mVideoView.start();
        // A timer is set only when the end is after the start; an end of 0, or one before the
        // start, plays to the natural end. Example: start 2 s and end 5 s posts the stop 3000 ms
        // after start().
        if (mEndMs > mStartMs) {
            mVideoView.postDelayed(mClipEnd, mEndMs - mStartMs);
        }
    }

    /**
     * Pausing first leaves the last frame on screen while the replay label shows; onCompletion
     * never reads its argument, so null is passed.
     */
    private final Runnable mClipEnd = new Runnable() {
        @Override
        public void run() {
            mVideoView.pause();
            onCompletion(null);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removing the timer here means a pending clip end cannot make a second call after a
        // natural end.
        mVideoView.removeCallbacks(mClipEnd);
        if (mIsShowReplayButton) {
            mReplayView.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        mVideoView.removeCallbacks(mClipEnd);
        // stopPlayback releases the player so that the sound does not go on after the dialog is
        // gone.
        mVideoView.stopPlayback();
        super.dismiss();
    }
}
