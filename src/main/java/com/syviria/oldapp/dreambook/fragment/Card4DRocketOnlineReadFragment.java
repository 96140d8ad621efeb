package com.syviria.oldapp.dreambook.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syviria.oldapp.dreambook.R;
import com.unity3d.player.UnityPlayer;

/**
 * The AR mode of the 4D cards: the normal book's AR screen. When the engine sees a card that
 * looks like several pages it offers them to choose from; the card's sound is the engine's.
 */
public class Card4DRocketOnlineReadFragment extends NormalBookOnLineReadFragment {

    private AlertDialog mChooseBookDialog;

    /** @param isLoop whether the card's sound repeats */
    public void playCard4DRocketAudio(boolean isLoop) {
        UnityPlayer.UnitySendMessage("Game", "PlayCardAudio", isLoop ? "1" : "0");
    }

    /** @param pageNums the pages the card may be */
    public void showChooseBookDialog(final int[] pageNums) {
        hideChooseBookDialog();
        String[] items = new String[pageNums.length];
        for (int i = 0; i < pageNums.length; i++) {
            items[i] = getString(R.string.reader_ui_page_number, pageNums[i]);
        }
        mChooseBookDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.reader_ui_choose_page)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityPlayer.UnitySendMessage("Game", "ChooseSimilarMarker", String.valueOf(pageNums[which]));
                    }
                })
                .show();
    }

    public void hideChooseBookDialog() {
        if (mChooseBookDialog != null && mChooseBookDialog.isShowing()) {
            mChooseBookDialog.dismiss();
        }
        mChooseBookDialog = null;
    }
}
