package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;

/**
 * The AR mode's page (an OnLineReadFragment) as the reader drives it: OnLineReadFragment hands
 * these calls to the listener set with setIOnLineListener.
 */
public interface IOnLineListener {

    void initOnLineView();

    /** the page curPageIndex was recognised; arrRecId the pages recognised with it */
    void setPageNav(int curPageIndex, ArrayList<Integer> arrRecId);

    void stopOnLineTimer();

    void setOnLineViewEnable(boolean enable);

    void startNavgationTimer();

    void setARHeadView();

    void setOnLineTrackState(boolean tracked);

    void stopRecordVideo();

    void loadImages();
}
