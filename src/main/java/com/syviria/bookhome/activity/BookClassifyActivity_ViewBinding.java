/*
 * Looks up BookClassifyActivity's views under a root view and stores them in its fields. Only
 * title_left gets a click listener, which calls the no-argument onViewClicked. unbind clears the
 * fields and that listener, and it must be called only once.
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

public class BookClassifyActivity_ViewBinding implements Unbinder {
    private BookClassifyActivity target;

    private View titleLeftView;

    @UiThread
    public BookClassifyActivity_ViewBinding(BookClassifyActivity target) {
        // The decor view is used as the root, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookClassifyActivity_ViewBinding(final BookClassifyActivity target, View source) {
        this.target = target;

        View view;
        // Throws if title_left is missing; the text names the field and method for that error.
        view = Utils.findRequiredView(source, R.id.title_left, "field 'titleLeft' and method 'onViewClicked'");
        target.titleLeft = Utils.castView(view, R.id.title_left, "field 'titleLeft'", TextView.class);
        titleLeftView = view;
        // The debouncing listener drops rapid repeat taps, so onBackPressed is not run twice for
        // one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        // titleRight is required and type-checked even though it has no listener.
        target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", ImageButton.class);
        target.bigClassifyList = Utils.findRequiredViewAsType(source, R.id.bigClassifyList, "field 'bigClassifyList'", RecyclerView.class);
        target.themeBanner = Utils.findRequiredView(source, R.id.themeBanner, "field 'themeBanner'");
    }

    @Override
    @CallSuper
    public void unbind() {
        BookClassifyActivity target = this.target;
        // Guards against a second unbind, which would otherwise touch cleared state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleLeft = null;
        target.titleText = null;
        target.titleRight = null;
        target.bigClassifyList = null;
        target.themeBanner = null;

        // Detaching the listener drops the anonymous class's reference to the activity.
        titleLeftView.setOnClickListener(null);
        titleLeftView = null;
    }
}
