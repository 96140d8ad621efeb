/*
 * Binds the five views of BookClassifyFragment by id and type into its fields. None of them get
 * listeners, so unbind only nulls those fields. A second unbind throws, because the target is
 * cleared first.
 */
package com.syviria.bookhome.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syviria.bookhome.R;

public class BookClassifyFragment_ViewBinding implements Unbinder {
    private BookClassifyFragment target;

    @UiThread
    public BookClassifyFragment_ViewBinding(BookClassifyFragment target, View source) {
        this.target = target;

        target.titleLeft = Utils.findRequiredViewAsType(source, R.id.title_left, "field 'titleLeft'", TextView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.titleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'titleRight'", ImageButton.class);
        target.bigClassifyList = Utils.findRequiredViewAsType(source, R.id.bigClassifyList, "field 'bigClassifyList'", RecyclerView.class);
        // Bound as a plain View, with no cast to a narrower type.
        target.themeBanner = Utils.findRequiredView(source, R.id.themeBanner, "field 'themeBanner'");
    }

    @CallSuper
    @Override
    public void unbind() {
        BookClassifyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind fail the check above.
        this.target = null;

        target.titleLeft = null;
        target.titleText = null;
        target.titleRight = null;
        target.bigClassifyList = null;
        target.themeBanner = null;
    }
}
