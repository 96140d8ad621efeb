package com.syviria.oldapp.dreambook.view.widget;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.model.Size;

/**
 * Plays a face-record button's video where the button stands on the page, a third of the page's
 * width, in its own layer (the parent); when it ends the reader shows the button again.
 */
public class FaceRecordView {

    private final BaseARActivity mContext;
    private final FrameLayout mParent;
    private final VideoView mVideoView;

    public FaceRecordView(BaseARActivity context, FrameLayout parent, Size maxDragSize) {
        mContext = context;
        mParent = parent;
        int side = maxDragSize != null && maxDragSize.getWidth() > 0 ? maxDragSize.getWidth() / 3 : 300;
        mVideoView = new VideoView(context);
        mVideoView.setLayoutParams(new FrameLayout.LayoutParams(side, side));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mContext.stopFaceRecrodVideoIfNeeded(true);
            }
        });
    }

    public void rotateView(int angle) {
        mVideoView.setRotation(angle);
    }

    public void setPosition(float x, float y) {
        mVideoView.setX(x);
        mVideoView.setY(y);
    }

    public void playVideo(String path) {
        if (mVideoView.getParent() == null) {
            mParent.addView(mVideoView);
        }
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    /** @param removeView whether the video's layer goes too */
    public void stopVideo(boolean removeView) {
        mVideoView.stopPlayback();
        if (removeView) {
            mParent.removeView(mVideoView);
            mParent.setVisibility(View.GONE);
        }
    }
}
