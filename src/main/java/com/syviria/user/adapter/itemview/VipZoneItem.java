/*
 * Shows one VIP zone as a list item. bindData fills the name, description and cover image from a
 * VipZone and keeps that zone. A tap on the image then opens a books screen through ARouter with
 * the zone's fields. The click reads the stored zone, so bindData must run before the image can be
 * tapped. VipZoneItem_ViewBinding sets the annotated fields.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;
import com.syviria.user.R;
import com.syviria.user.R2;
import com.syviria.user.model.entity.VipZone;

public class VipZoneItem extends BaseItem {

  @BindView(R2.id.topicName) TextView topicName;
  @BindView(R2.id.topicImage) ImageView topicImage;
  @BindView(R2.id.topicDesc) TextView topicDesc;
  @BindView(R2.id.ll_floor) LinearLayout llFloor;

  /**
   * The zone from the last bindData call; it stays null until then.
   */
  private VipZone vipZone;

  public VipZoneItem(Context context, ViewGroup parent) {
    super(context, parent, R.layout.item_vip_topic);
  }

  public void bindData(VipZone vipZone) {
    // The floor block shows only at adapter position 4. The else branch resets it because a
    // recycled holder keeps the visibility from its previous position.
    if (getAdapterPosition() == 4) {
      llFloor.setVisibility(View.VISIBLE);
    } else {
      llFloor.setVisibility(View.GONE);
    }
    this.vipZone = vipZone;
    topicName.setText(vipZone.getName());
    topicDesc.setText(vipZone.getDescription());
    ImageLoadUtils.loadImage(mContext, vipZone.getCover(), topicImage, R.drawable.shape_bg, 4);
  }

  @OnClick(R2.id.topicImage)
  public void onViewClicked() {
    // tagId is the zone id parsed as an int if it is non-empty and all digits, otherwise 0; for
    // example "12" gives 12, while "a1" or "-5" give 0.
    ARouter.getInstance().build("/oldApp/BooksActivity")
      .withInt("tagId", !TextUtils.isEmpty(vipZone.getZoneId()) && TextUtils.isDigitsOnly(vipZone.getZoneId())?Integer.parseInt(vipZone.getZoneId()):0)
      .withString("tagName", vipZone.getName())
      .withString("special_icon", vipZone.getCover())
      .withString("special_desc", vipZone.getDescription())
      .withInt("download_source_type", 6)
      .navigation();
  }
}
