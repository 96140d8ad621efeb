/*
 * Fills VipZoneItem's four view fields from source by id and sends debounced clicks on the cover
 * image to onViewClicked. unbind may be called only once: it clears those fields and detaches the
 * one listener.
 */
package com.syviria.user.adapter.itemview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syviria.user.R;

public class VipZoneItem_ViewBinding implements Unbinder {
  private VipZoneItem target;

  /**
   * The image view is kept so unbind can remove its click listener.
   */
  private View topicImageView;

  @UiThread
  public VipZoneItem_ViewBinding(VipZoneItem target, View source) {
    this.target = target;

    target.topicName = Utils.findRequiredViewAsType(source, R.id.topicName, "field 'topicName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.topicImage, "field 'topicImage' and method 'onViewClicked'");
    target.topicImage = Utils.castView(view, R.id.topicImage, "field 'topicImage'", ImageView.class);
    topicImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Takes no argument, since the item has one click target and reads the zone it stored
        // itself.
        target.onViewClicked();
      }
    });
    target.topicDesc = Utils.findRequiredViewAsType(source, R.id.topicDesc, "field 'topicDesc'", TextView.class);
    // ll_floor is required, so the layout must contain it even though the item often hides it.
    target.llFloor = Utils.findRequiredViewAsType(source, R.id.ll_floor, "field 'llFloor'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VipZoneItem target = this.target;
    // Throws if the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topicName = null;
    target.topicImage = null;
    target.topicDesc = null;
    target.llFloor = null;

    // The listener captured target, so removing it breaks the view's link back to the item.
    topicImageView.setOnClickListener(null);
    topicImageView = null;
  }
}
