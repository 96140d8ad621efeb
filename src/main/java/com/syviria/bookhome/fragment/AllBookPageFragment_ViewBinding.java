/*
 * Fills the fragment's floorList from the source view at construction and nulls it again in
 * unbind, which may run only once.
 */
package com.syviria.bookhome.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syviria.bookhome.R;

/**
 * Binds the floor list of AllBookPageFragment.
 */
public class AllBookPageFragment_ViewBinding implements Unbinder {
    private AllBookPageFragment target;

    @UiThread
    public AllBookPageFragment_ViewBinding(AllBookPageFragment target, View source) {
        this.target = target;

        // Throws if source holds no view with this id or that view is no RecyclerView, so a bad
        // layout fails at bind time.
        target.floorList = Utils.findRequiredViewAsType(source, R.id.floorList, "field 'floorList'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AllBookPageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.floorList = null;
    }
}
