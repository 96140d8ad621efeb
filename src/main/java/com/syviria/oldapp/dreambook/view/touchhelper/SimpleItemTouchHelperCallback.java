/*
 * ItemTouchHelper asks this callback which directions a row may move, passes each step of a drag
 * to the adapter's onItemMove, and on release calls clearView, which restores the row and reports
 * onItemDrop. mMoveEnable switches dragging off at runtime: it blocks long-press starts and
 * returns no movement flags.
 */
package com.syviria.oldapp.dreambook.view.touchhelper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags the rows of a list or grid (no swiping); the adapter moves them and is told of the drop.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private final boolean mLongPressDragEnabled;
    /**
     * Starts true; setMoveEnable(false) stops both long-press drags and drags started by hand.
     */
    private boolean mMoveEnable = true;

    /**
     * @param longPressDragEnabled false: a drag starts only through ItemTouchHelper.startDrag
     */
    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean longPressDragEnabled) {
        mAdapter = adapter;
        mLongPressDragEnabled = longPressDragEnabled;
    }

    public void setMoveEnable(boolean moveEnable) {
        mMoveEnable = moveEnable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mLongPressDragEnabled && mMoveEnable;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!mMoveEnable) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Grids also allow sideways moves; any other layout manager, such as a
        // LinearLayoutManager, drags only up and down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Passes the adapter positions at the time of this step; the adapter's answer tells
        // ItemTouchHelper whether the row moved.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            // The held row is dimmed to 70% opacity while it is dragged; clearView sets it back to
            // 1.
            viewHolder.itemView.setAlpha(0.7f);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1f);
        // Runs after ItemTouchHelper has cleared the released row, so the final order is reported
        // once the drag ends.
        mAdapter.onItemDrop();
    }
}
