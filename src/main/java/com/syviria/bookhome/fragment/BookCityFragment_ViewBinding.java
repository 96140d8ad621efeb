/*
 * Wires BookCityFragment to its layout: each of the four views is looked up in the source view,
 * cast and written into the fragment's field. The three clickable ones also get a debouncing
 * listener that forwards to onViewClicked. Their View references are kept here so unbind can
 * detach those listeners. unbind may run once per binding; it clears the target first, so a second
 * call throws.
 */
package com.syviria.bookhome.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syviria.bookhome.R;

public class BookCityFragment_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run; also serves as the already-cleared marker.
     */
    private BookCityFragment target;

    private View ibHomeView;
    private View tvSearchView;
    private View ivShakeEggView;

    @UiThread
    public BookCityFragment_ViewBinding(final BookCityFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this id, for the error
        // raised if the view is absent.
        view = Utils.findRequiredView(source, R.id.ibHome, "field 'ibHome' and method 'onViewClicked'");
        target.ibHome = Utils.castView(view, R.id.ibHome, "field 'ibHome'", ImageButton.class);
        ibHomeView = view;
        // The debouncing listener collapses rapid repeat clicks before calling onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSearch, "field 'tvSearch' and method 'onViewClicked'");
        target.tvSearch = Utils.castView(view, R.id.tvSearch, "field 'tvSearch'", TextView.class);
        tvSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // No click handler here, so no view reference is kept for it.
        target.fragmentContent = Utils.findRequiredViewAsType(source, R.id.fragmentContent, "field 'fragmentContent'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_shake_egg, "field 'ivShakeEgg' and method 'onViewClicked'");
        target.ivShakeEgg = Utils.castView(view, R.id.iv_shake_egg, "field 'ivShakeEgg'", ImageView.class);
        ivShakeEggView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        BookCityFragment target = this.target;
        // A second unbind throws instead of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ibHome = null;
        target.tvSearch = null;
        target.fragmentContent = null;
        target.ivShakeEgg = null;

        // Listeners are removed so the views no longer call back into the fragment.
        ibHomeView.setOnClickListener(null);
        ibHomeView = null;
        tvSearchView.setOnClickListener(null);
        tvSearchView = null;
        ivShakeEggView.setOnClickListener(null);
        ivShakeEggView = null;
    }
}
