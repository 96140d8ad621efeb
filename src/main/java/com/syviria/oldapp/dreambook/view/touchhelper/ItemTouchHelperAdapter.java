package com.syviria.oldapp.dreambook.view.touchhelper;

/**
 * An adapter whose rows can be dragged to a new place.
 */
public interface ItemTouchHelperAdapter {

    /** moves the row; @return true when it moved */
    boolean onItemMove(int fromPosition, int toPosition);

    /** the dragged row was dropped: the new order is final */
    void onItemDrop();
}
