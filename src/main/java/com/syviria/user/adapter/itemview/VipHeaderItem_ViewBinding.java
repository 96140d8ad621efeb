/*
 * Binds the views of a VipHeaderItem layout to that item's fields and sends clicks on nine of them
 * to one handler. The constructor finds each required view under source by id, casts it to its
 * field's type and stores it on target. For each clickable view it also keeps the plain View in a
 * private field and attaches a DebouncingOnClickListener that calls target.onViewClicked with the
 * clicked view. unbind may run only once after construction: it clears target's fields, then
 * detaches and drops every kept listener.
 */
package com.syviria.user.adapter.itemview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syviria.oldapp.dreambook.view.widget.CircleImageView;
import com.syviria.user.R;

public class VipHeaderItem_ViewBinding implements Unbinder {
  /**
   * Item whose fields are filled; unbind sets this to null, which marks the bindings as cleared.
   */
  private VipHeaderItem target;

  /**
   * Each of these keeps a view that has a click listener, so unbind can detach it later; views
   * without listeners are not kept here.
   */
  private View avatarView;
  private View nameView;
  private View kind1BuyView;
  private View kind2BuyView;
  private View kind3BuyView;
  private View rlKind1View;
  private View rlKind2View;
  private View rlKind3View;
  private View receiveView;

  @UiThread
  public VipHeaderItem_ViewBinding(VipHeaderItem target, View source) {
    this.target = target;

    // ButterKnife fails here if no view with this id exists under source or if it is not a
    // TextView; the quoted text names the field in that error.
    target.tvVipHello = Utils.findRequiredViewAsType(source, R.id.tv_vip_hello, "field 'tvVipHello'", TextView.class);
    View view;
    // A clickable view is first found as a plain View, so the same object is cast into the typed
    // field, kept for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.tv_vip_avatar, "field 'tvVipAvatar' and method 'onViewClicked'");
    target.tvVipAvatar = Utils.castView(view, R.id.tv_vip_avatar, "field 'tvVipAvatar'", CircleImageView.class);
    avatarView = view;
    // The debouncing listener ignores further clicks until its reset runs after a click, so a
    // quick double tap gives one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All nine listeners pass the clicked view, so onViewClicked has to tell the sources apart
        // by the view's id.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vip_name, "field 'tvVipName' and method 'onViewClicked'");
    target.tvVipName = Utils.castView(view, R.id.tv_vip_name, "field 'tvVipName'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // tvVipTime only displays data and gets no listener, so no view is kept for it.
    target.tvVipTime = Utils.findRequiredViewAsType(source, R.id.tv_vip_time, "field 'tvVipTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_vip_kind1_buy, "field 'tvVipKind1Buy' and method 'onViewClicked'");
    target.tvVipKind1Buy = Utils.castView(view, R.id.tv_vip_kind1_buy, "field 'tvVipKind1Buy'", TextView.class);
    kind1BuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vip_kind2_buy, "field 'tvVipKind2Buy' and method 'onViewClicked'");
    target.tvVipKind2Buy = Utils.castView(view, R.id.tv_vip_kind2_buy, "field 'tvVipKind2Buy'", TextView.class);
    kind2BuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_vip_kind3_buy, "field 'tvVipKind3Buy' and method 'onViewClicked'");
    target.tvVipKind3Buy = Utils.castView(view, R.id.tv_vip_kind3_buy, "field 'tvVipKind3Buy'", TextView.class);
    kind3BuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The three rlVipKind rows are clickable as well as their buy text views; both reach the same
    // handler, which separates them by id.
    view = Utils.findRequiredView(source, R.id.rl_vip_kind1, "field 'rlVipKind1' and method 'onViewClicked'");
    target.rlVipKind1 = Utils.castView(view, R.id.rl_vip_kind1, "field 'rlVipKind1'", RelativeLayout.class);
    rlKind1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vip_kind2, "field 'rlVipKind2' and method 'onViewClicked'");
    target.rlVipKind2 = Utils.castView(view, R.id.rl_vip_kind2, "field 'rlVipKind2'", RelativeLayout.class);
    rlKind2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_vip_kind3, "field 'rlVipKind3' and method 'onViewClicked'");
    target.rlVipKind3 = Utils.castView(view, R.id.rl_vip_kind3, "field 'rlVipKind3'", RelativeLayout.class);
    rlKind3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These three kind labels are display-only bindings with no listener.
    target.tvVipKind1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_kind1, "field 'tvVipKind1'", TextView.class);
    target.tvVipKind2 = Utils.findRequiredViewAsType(source, R.id.tv_vip_kind2, "field 'tvVipKind2'", TextView.class);
    target.tvVipKind3 = Utils.findRequiredViewAsType(source, R.id.tv_vip_kind3, "field 'tvVipKind3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vip_get_receive, "field 'tvVipReceive' and method 'onViewClicked'");
    target.tvVipReceive = Utils.castView(view, R.id.vip_get_receive, "field 'tvVipReceive'", TextView.class);
    receiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VipHeaderItem target = this.target;
    // A second unbind, or an unbind after the bindings were cleared, fails here instead of
    // touching already-nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the check above catches any later call even if the rest of this
    // method throws.
    this.target = null;

    target.tvVipHello = null;
    target.tvVipAvatar = null;
    target.tvVipName = null;
    target.tvVipTime = null;
    target.tvVipKind1Buy = null;
    target.tvVipKind2Buy = null;
    target.tvVipKind3Buy = null;
    target.rlVipKind1 = null;
    target.rlVipKind2 = null;
    target.rlVipKind3 = null;
    target.tvVipKind1 = null;
    target.tvVipKind2 = null;
    target.tvVipKind3 = null;
    target.tvVipReceive = null;

    // The anonymous listeners captured target, so the views would keep the item reachable until
    // each listener is removed; the kept view is then dropped too.
    avatarView.setOnClickListener(null);
    avatarView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    kind1BuyView.setOnClickListener(null);
    kind1BuyView = null;
    kind2BuyView.setOnClickListener(null);
    kind2BuyView = null;
    kind3BuyView.setOnClickListener(null);
    kind3BuyView = null;
    rlKind1View.setOnClickListener(null);
    rlKind1View = null;
    rlKind2View.setOnClickListener(null);
    rlKind2View = null;
    rlKind3View.setOnClickListener(null);
    rlKind3View = null;
    receiveView.setOnClickListener(null);
    receiveView = null;
  }
}
