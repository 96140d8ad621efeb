/*
 * Shows a coin count, passed in through showSign, as a 24sp text added to the sign_num_layout of
 * the sign animation layout, and schedules its own close on a Handler three seconds later.
 * onDestroyView clears that Handler, so the delayed close cannot run once the view is gone.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * Shows the coins that today's sign-in earned, and closes itself after three seconds.
 */
public class SignInDialog extends DialogFragment {

    private static final long SHOW_MS = 3000;

    private int mCoinNum;
    private final Handler mHandler = new Handler();

    public static SignInDialog newInstance() {
        return new SignInDialog();
    }

    /** the coins to show; set before the dialog is added */
    public void showSign(int coinNum) {
        mCoinNum = coinNum;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.vipCustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_animation_layout, container, false);
        TextView num = new TextView(getContext());
        // mCoinNum is read here, so showSign has to be called before the view is built; otherwise
        // 0 is shown.
        num.setText(getString(R.string.sign_coin_num, mCoinNum));
        num.setTextSize(24);
        ((ViewGroup) view.findViewById(R.id.sign_num_layout)).addView(num);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may already have been removed by other means, which isAdded guards
                // against; the state-loss variant still closes it after the activity has saved its
                // state.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, SHOW_MS);
        return view;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
