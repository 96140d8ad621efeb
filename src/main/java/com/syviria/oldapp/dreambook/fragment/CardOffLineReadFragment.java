package com.syviria.oldapp.dreambook.fragment;

import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * The offline reader of a card book (flash cards): the normal book's reader, numbering its cards
 * 1..n. A card's added page has no picture to change.
 */
public class CardOffLineReadFragment extends NormalBookOffLineReadFragment {

    public void setMarkerChangeViewInAddedPage() {
        View view = getView() == null ? null : getView().findViewById(R.id.iv_marker_change);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
