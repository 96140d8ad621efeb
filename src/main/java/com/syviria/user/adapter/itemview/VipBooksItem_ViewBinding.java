/*
 * Connects VipBooksItem's fields to views in a layout, and its floorMore click to onViewClicked;
 * unbind undoes both. The constructor looks up each view by id under the given root and fails with
 * the quoted description if a view is absent or of the wrong type.
 */
package com.syviria.user.adapter.itemview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syviria.user.R;

public class VipBooksItem_ViewBinding implements Unbinder {
  private VipBooksItem target;

  /**
   * Held so unbind can remove the click listener set on it.
   */
  private View view2131493429;

  @UiThread
  public VipBooksItem_ViewBinding(final VipBooksItem target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.floorMore, "field 'floorMore' and method 'onViewClicked'");
    target.floorMore = Utils.castView(view, R.id.floorMore, "field 'floorMore'", TextView.class);
    view2131493429 = view;
    // The debouncing listener drops rapid repeat taps before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.bookList = Utils.findRequiredViewAsType(source, R.id.bookList, "field 'bookList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipBooksItem target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floorMore = null;
    target.bookList = null;

    view2131493429.setOnClickListener(null);
    view2131493429 = null;
  }
}
