package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages a reader added (UGC) after one page of the book. The current add page index walks
 * them: 0 is the book's page itself, 1 the first added page, up to the number of added pages.
 */
public class CustomMarker {
    private int mPageIndex;
    private int mCurrentAddPageIndex;
    private String mUGCJsonFolder;
    private final List<PageMarker> mPageMarkers = new ArrayList<PageMarker>();

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public String getUGCJsonFolder() {
        return mUGCJsonFolder;
    }

    public void setUGCJsonFolder(String folder) {
        mUGCJsonFolder = folder;
    }

    public List<PageMarker> getPageMarkers() {
        return mPageMarkers;
    }

    /** adds an added page; at the end when toEnd, else in the order of the pages' numbers */
    public void addPageMarker(PageMarker marker, boolean toEnd) {
        int at = mPageMarkers.size();
        if (!toEnd) {
            while (at > 0 && mPageMarkers.get(at - 1).getNum() > marker.getNum()) {
                at--;
            }
        }
        mPageMarkers.add(at, marker);
    }

    public int getPageMarkersSize() {
        return mPageMarkers.size();
    }

    /** the number of added pages */
    public int getCurTotalNum() {
        return mPageMarkers.size();
    }

    /** the highest number an added page was given */
    public int getTotalAddedNum() {
        int max = 0;
        for (PageMarker marker : mPageMarkers) {
            max = Math.max(max, marker.getNum());
        }
        return max;
    }

    /** the place (1 on) of the added page with this number, 0 when there is none */
    public int getRealTotalAddedNum(int num) {
        for (int i = 0; i < mPageMarkers.size(); i++) {
            if (mPageMarkers.get(i).getNum() == num) {
                return i + 1;
            }
        }
        return 0;
    }

    public PageMarker getPageMarkerByIndex(int index) {
        return index >= 0 && index < mPageMarkers.size() ? mPageMarkers.get(index) : null;
    }

    /** the added page shown now, null on the book's page */
    public PageMarker getPageMarkerByIndex() {
        return getPageMarkerByIndex(mCurrentAddPageIndex - 1);
    }

    /** removes the added page shown now; the one before it is shown then */
    public void removePageMarkerByIndex() {
        if (getPageMarkerByIndex() != null) {
            mPageMarkers.remove(mCurrentAddPageIndex - 1);
            mCurrentAddPageIndex--;
        }
    }

    public boolean isEmpty() {
        return mPageMarkers.isEmpty();
    }

    public int getCurrentAddPageIndex() {
        return mCurrentAddPageIndex;
    }

    public void setCurrentAddPageIndex(int index) {
        mCurrentAddPageIndex = index;
    }

    public void incCurrentAddPageIndex() {
        if (mCurrentAddPageIndex < mPageMarkers.size()) {
            mCurrentAddPageIndex++;
        }
    }

    public void decCurrentAddPageIndex() {
        if (mCurrentAddPageIndex > 0) {
            mCurrentAddPageIndex--;
        }
    }

    /** the book's page is shown: nothing further left among the added pages */
    public boolean isScrollLeftMargin() {
        return mCurrentAddPageIndex <= 0;
    }

    /** the last added page is shown */
    public boolean isScrollRightMargin() {
        return mCurrentAddPageIndex >= mPageMarkers.size();
    }
}
