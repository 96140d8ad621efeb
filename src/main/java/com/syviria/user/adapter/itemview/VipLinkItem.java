/*
 * Fills a row with one inflated term per VIP offer, each showing that offer's price and days, and
 * sends a tap to the recharge screen with the offer's price and days. setLinkList must come before
 * setData, because setData iterates the stored list and throws on a null one.
 */
package com.syviria.user.adapter.itemview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.model.CoinPrice;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipLink;

import java.util.List;

/**
 * The row of VIP terms on sale; a tap on one opens its checkout (request code 101, as the
 * header's terms).
 */
public class VipLinkItem extends BaseItem {
    private LinearLayout llVipLinks = findViewById(R.id.ll_vip_links);
    private List<VipLink> linkList;

    public VipLinkItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_vip_link);
    }

    public void setLinkList(List<VipLink> linkList) {
        this.linkList = linkList;
    }

    public void setData() {
        // Clears the terms of an earlier call, so calling setData again replaces the row rather
        // than doubling it.
        llVipLinks.removeAllViews();
        for (final VipLink link : linkList) {
            TextView term = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_vip_link_term, llVipLinks, false);
            // The price fills the first argument of vip_link_term and the days the second; an
            // offer of price 30 and 90 days formats the string with 30 and 90.
            term.setText(mContext.getString(R.string.vip_link_term, link.getPrice(), link.getVipDays()));
            term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinPrice price = new CoinPrice();
                    price.setCoinPrice(link.getPrice());
                    // The cast needs the item to have been built with an Activity context; the
                    // recharge result then returns to that activity under request code 101.
                    ARouter.getInstance().build("/oldApp/SelectRechargeActivity").withSerializable("CoinPrice", price)
                            .withBoolean("fromVipRecharge", true).withInt("vipDays", link.getVipDays())
                            .navigation((Activity) mContext, 101);
                }
            });
            llVipLinks.addView(term);
        }
    }
}
