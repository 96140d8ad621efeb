/*
 * Looks up RankListActivity's views under a root view and stores them in its fields. It attaches a
 * click listener only to title_left, which calls onViewClicked. unbind nulls every field and
 * removes that listener; a second call throws.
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

public class RankListActivity_ViewBinding implements Unbinder {
    private RankListActivity target;

    private View titleLeftView;

    @UiThread
    public RankListActivity_ViewBinding(RankListActivity target) {
        // Uses the decor view as the root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RankListActivity_ViewBinding(final RankListActivity target, View source) {
        this.target = target;

        View view;
        // A missing title_left makes findRequiredView throw, naming the field and method.
        view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onViewClicked'");
        target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", TextView.class);
        titleLeftView = view;
        // The debouncing listener drops a repeat tap that comes before the first one is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", ImageButton.class);
        target.rankList = Utils.findRequiredViewAsType(source, R.id.rankList, "field 'rankList'", RecyclerView.class);
        // tvNoContent is required, so a layout without it fails here rather than later.
        target.tvNoContent = Utils.findRequiredViewAsType(source, R.id.tvNoContent, "field 'tvNoContent'", TextView.class);
        target.themeBanner = Utils.findRequiredView(source, R.id.themeBanner, "field 'themeBanner'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RankListActivity target = this.target;
        // Prevents a second unbind from running on cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLeft = null;
        target.titleText = null;
        target.titleRight = null;
        target.rankList = null;
        target.tvNoContent = null;
        target.themeBanner = null;

        // Removing the listener releases the anonymous class's reference to the activity.
        titleLeftView.setOnClickListener(null);
        titleLeftView = null;
    }
}
