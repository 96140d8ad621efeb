package com.syviria.oldapp.dreambook.listen;

import android.media.MediaPlayer;

/**
 * Told by the reader how the hot spot's audio plays (BaseARActivity.setAudioListener).
 */
public interface IAudioListener {

    void onMediaStart();

    void onMediaPause();

    void onMediaStop();

    /** the position played, in milliseconds */
    void onMediaProgress(int position);

    /** the player of the audio and the part of it that plays (seconds; -1: to its end) */
    void getCurrentMediaPlayer(MediaPlayer player, float startTime, float endTime);
}
