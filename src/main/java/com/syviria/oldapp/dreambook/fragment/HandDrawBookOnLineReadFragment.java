package com.syviria.oldapp.dreambook.fragment;

/**
 * The AR mode of a hand-drawn book (the child's colouring comes alive): the normal book's AR
 * screen; a model found on a page starts the scan over with the view reset.
 */
public class HandDrawBookOnLineReadFragment extends NormalBookOnLineReadFragment {

    /** @param resetScan whether the engine forgets the page it follows */
    public void resetScanAndResetView(boolean resetScan) {
        if (resetScan) {
            mContext.MsgResetScanMarkerData();
        }
        resetView();
        showOperatinView();
    }
}
