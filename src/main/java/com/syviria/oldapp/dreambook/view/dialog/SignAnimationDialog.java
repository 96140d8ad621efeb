/*
 * Shows a centred dialog that spells a coin count as a row of digit images and closes itself three
 * seconds after it is built. onCreate inflates the layout and calls showDialogWithGoldAnimation,
 * which turns each decimal digit into an ImageView and schedules one timer. When the timer fires,
 * it first notifies the callback and then dismisses the dialog. A MediaPlayer field backs a pair
 * of audio helpers that free the player once playback ends or fails.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.DensityUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SignAnimationDialog extends Dialog {
    private ClickListenerInterface clickListenerInterface;
    private Context context;
    // 操作
    private LinearLayout numLayout;
    //金币数量
    private int coinNum;
    /**
     * Null whenever no clip is held; stopAudio resets it, so each player is released only once.
     */
    private MediaPlayer mMediaPlayer = null;

    public SignAnimationDialog(Context context, int num) {
        super(context, R.style.vipCustomDialog);
        this.context = context;
        coinNum = num;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        View vew = LayoutInflater.from(context).inflate(R.layout.sign_animation_layout, null);
        this.setContentView(vew);

        // Digit images are inserted into this container, after its first existing child.
        numLayout = (LinearLayout) vew.findViewById(R.id.sign_num_layout);

        showDialogWithGoldAnimation();

        Window window = this.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        context.getResources().getDisplayMetrics();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void showDialogWithGoldAnimation() {
        // A count of zero or less adds no digits and starts no timer, so the dialog stays open
        // until it is dismissed some other way.
        if (coinNum <= 0) {
            return;
        }
        // Example: 125 gives the chars '1', '2' and '5', which are added as three images at child
        // indices 1, 2 and 3.
        char[] ints = String.valueOf(coinNum).toCharArray();
        for (int i = 0; i < ints.length; i++) {
            ImageView image = new ImageView(context);
            // Each digit image is 20 by 25 dp, converted to pixels for the current screen density.
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
                    DensityUtil.dip2px(context, 20),
                    DensityUtil.dip2px(context, 25));
            switch (ints[i]) {
                case '0':
                    image.setImageResource(R.drawable.signin_num_0);
                    break;

                case '1':
                    image.setImageResource(R.drawable.signin_num_1);
                    break;
                case '2':
                    image.setImageResource(R.drawable.signin_num_2);
                    break;
                case '3':
                    image.setImageResource(R.drawable.signin_num_3);
                    break;
                case '4':
                    image.setImageResource(R.drawable.signin_num_4);
                    break;
                case '5':
                    image.setImageResource(R.drawable.signin_num_5);
                    break;
                case '6':
                    image.setImageResource(R.drawable.signin_num_6);
                    break;
                case '7':
                    image.setImageResource(R.drawable.signin_num_7);
                    break;
                case '8':
                    image.setImageResource(R.drawable.signin_num_8);
                    break;
                case '9':
                    image.setImageResource(R.drawable.signin_num_9);
                    break;
                // The string of a positive int holds only digits, so this branch is not reached
                // after the guard above; any other char would be skipped without adding a view.
                default:
                    continue;
            }
            image.setLayoutParams(para);
            // Because the index is i + 1, sign_num_layout must already hold at least one child, or
            // addView throws IndexOutOfBoundsException.
            numLayout.addView(image, i + 1);
            // 暂停三秒关闭dialog
            if (i == 0) {
                Observable.timer(3, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // The callback runs before dismiss, so its handler still sees the
                                // dialog showing.
                                clickListenerInterface.doClose();
                                dismiss();
                            }
                        });
            }

        }
    }

    /**
     * Must be set before the timer fires.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;

    }

    private void playAudio(int goldAudio) {
        // MediaPlayer.create returns null when the resource cannot be prepared, which is why the
        // check below is needed.
        mMediaPlayer = MediaPlayer.create(context, goldAudio);

        if (mMediaPlayer != null) {
            // Releasing the player on completion means each call plays the clip once and then
            // frees it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });

            try {
                mMediaPlayer.setLooping(false);
                mMediaPlayer.setVolume(0.8f, 0.8f);
                mMediaPlayer.start();
            } catch (Exception e) {
                stopAudio();
            }

        }

    }

    private void stopAudio() {
        if (mMediaPlayer != null) {
            // The player is paused, stopped and released in that order, then the reference is
            // dropped so a second call does nothing.
            mMediaPlayer.pause();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public interface ClickListenerInterface {
        void doClose();
    }
}
