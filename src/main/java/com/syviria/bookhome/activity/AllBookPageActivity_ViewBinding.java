/*
 * Looks up AllBookPageActivity's views under a root view, stores them in its fields, and sends
 * clicks on both title buttons to onViewClicked. The one-argument constructor uses the window's
 * decor view as the root, so it must run after the content view is set. unbind undoes all of this
 * and may be called only once.
 */
package com.syviria.bookhome.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syviria.bookhome.R;

public class AllBookPageActivity_ViewBinding implements Unbinder {
    private AllBookPageActivity target;

    /**
     * Held here so unbind can detach the listeners after the activity's fields are cleared.
     */
    private View titleLeftView;
    private View titleRightView;

    @UiThread
    public AllBookPageActivity_ViewBinding(AllBookPageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AllBookPageActivity_ViewBinding(final AllBookPageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no view with this id; the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onViewClicked'");
        target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", TextView.class);
        titleLeftView = view;
        // DebouncingOnClickListener drops a repeat click that comes before the first is handled.
        // The clicked view goes to onViewClicked unchanged, and the activity branches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // findRequiredViewAsType both requires the view and checks that it is a TextView.
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.title_right, "field 'titleRight' and method 'onViewClicked'");
        target.titleRight = Utils.castView(view, R.id.title_right, "field 'titleRight'", ImageButton.class);
        titleRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.bookFloorList = Utils.findRequiredViewAsType(source, R.id.bookFloorList, "field 'bookFloorList'", RecyclerView.class);
        // themeBanner is stored as a plain View, so no type check is needed.
        target.themeBanner = Utils.findRequiredView(source, R.id.themeBanner, "field 'themeBanner'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AllBookPageActivity target = this.target;
        // A second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields and listeners lets the views and the activity be freed after unbind.
        target.titleLeft = null;
        target.titleText = null;
        target.titleRight = null;
        target.bookFloorList = null;
        target.themeBanner = null;

        titleLeftView.setOnClickListener(null);
        titleLeftView = null;
        titleRightView.setOnClickListener(null);
        titleRightView = null;
    }
}
