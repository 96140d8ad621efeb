package com.syviria.oldapp.dreambook.view.touchhelper;

import android.support.v7.widget.RecyclerView;

/**
 * Told by a list's rows when the user starts to drag one.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
