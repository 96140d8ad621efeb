package com.syviria.oldapp.dreambook.activity;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.fragment.CardOffLineReadFragment;
import com.syviria.oldapp.dreambook.model.Audio;
import com.syviria.oldapp.dreambook.view.widget.CustomViewSwitcher;

/**
 * The reader of a card book: the book's cards in the card reader (CardOffLineReadFragment) once
 * loaded. The kind of cards ("cardType": BAIKE, LOOK, LISTEN, COGNITION) is passed by name.
 */
public class FlashCardsActivity extends MXRARActivity {

    private Audio mTrackEventAudio;

    public MXRConstant.CARD_TYPE getCardType() {
        String type = getIntent().getStringExtra("cardType");
        for (MXRConstant.CARD_TYPE cardType : MXRConstant.CARD_TYPE.values()) {
            if (cardType.name().equals(type)) {
                return cardType;
            }
        }
        return MXRConstant.CARD_TYPE.BAIKE;
    }

    /** shows the card reader when the book has loaded */
    public void setCardFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (mOffLineReadFragment == null) {
            mOffLineReadFragment = new CardOffLineReadFragment();
            transaction.add(R.id.content, mOffLineReadFragment);
        } else {
            transaction.show(mOffLineReadFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** cards keep no reading timer of their own: the book's reading time is counted by the reader */
    public void stopCardBookTimer() {
    }

    /** the sound of the card being looked at */
    public void setTrackEventAudio(Audio audio) {
        mTrackEventAudio = audio;
    }

    /** after a right or wrong answer the card's answer layer shows for a second */
    public void showAnswerBG() {
        final View answer = findViewById(R.id.fl_card_answer_parent);
        if (answer != null) {
            answer.setVisibility(View.VISIBLE);
            answer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answer.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

    /** the card's picture replaced by the one cropped */
    public void changeContentView(Bitmap bitmap) {
        View content = findViewById(R.id.iv_content);
        if (content instanceof CustomViewSwitcher) {
            ((CustomViewSwitcher) content).setBitmap(bitmap, null);
        }
    }
}
