/*
 * Keeps the pages that have added pages sorted by page index as they are inserted.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages that have added pages (CustomMarker), in the order of their page index.
 */
public class CustomMarkers {
    private final List<CustomMarker> mCustomMarkers = new ArrayList<CustomMarker>();

    public List<CustomMarker> getCustomMarkers() {
        return mCustomMarkers;
    }

    public void addCustomMarkerByOrder(CustomMarker marker) {
        int at = mCustomMarkers.size();
        // Walks back from the end past markers with a higher index. A new one lands after equal
        // indexes; for example, adding 5 to 2,5,9 gives 2,5,new 5,9.
        while (at > 0 && mCustomMarkers.get(at - 1).getPageIndex() > marker.getPageIndex()) {
            at--;
        }
        mCustomMarkers.add(at, marker);
    }

    public CustomMarker getCustomMarkerByIndex(int index) {
        // An index out of range returns null instead of throwing.
        return index >= 0 && index < mCustomMarkers.size() ? mCustomMarkers.get(index) : null;
    }

    public void remove(CustomMarker marker) {
        mCustomMarkers.remove(marker);
    }

    public int size() {
        return mCustomMarkers.size();
    }
}
