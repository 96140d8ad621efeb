/*
 * Feeds the VIP list with rows fixed by position: header at 0, link row at 1, book row at 2, then
 * one row per zone from 3 on. Every row reads the single VipHomePage given to the constructor, and
 * addMore appends zone pages to it in place. The adapter keeps the header holder it last created,
 * so bindData can redraw just that row. It also passes the click callback through to that header.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.common.base.BaseItem;
import com.syviria.user.adapter.itemview.VipBooksItem;
import com.syviria.user.adapter.itemview.VipHeaderItem;
import com.syviria.user.adapter.itemview.VipLinkItem;
import com.syviria.user.adapter.itemview.VipZoneItem;
import com.syviria.user.model.entity.VipHomePage;
import com.syviria.user.model.entity.VipZone;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<BaseItem> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int HEADER = 0;
    private final int LINK = 1;
    private final int BOOKS = 2;
    private final int ZONES = 3;
    private Context context;
    /**
     * Stored as given, so changes made to this object elsewhere appear on the next count or bind.
     */
    VipHomePage homePage;
    private ClickListenerInterface clickListenerInterface;

    public VipAdapter(Context context, VipHomePage homePage,ClickListenerInterface clickListenerInterface) {
        this.context = context;
        this.homePage = homePage;
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Appends to the zone list and notifies only the new tail. Example with books and 2 zones,
     * adding 2: the count goes from 5 to 7, so rows 5 and 6 are inserted. The zone list must be
     * non-null, and books must exist for the new zones to be counted.
     */
    public void addMore(List<VipZone> vipZones) {
        homePage.getVipZoneList().addAll(vipZones);
        notifyItemRangeInserted(getItemCount() - vipZones.size(), vipZones.size());
    }

    /**
     * The last header holder built; null until the first header row is created.
     */
    private VipHeaderItem vipHeaderItem;

    /**
     * Redraws only the header from the current login and VIP state, leaving other rows alone; does
     * nothing before the header exists.
     */
    public void bindData() {
        if (vipHeaderItem != null) {
            vipHeaderItem.bindData();
        }
    }

    @NonNull
    @Override
    public BaseItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                vipHeaderItem = new VipHeaderItem(context, parent, clickListenerInterface);
                return vipHeaderItem;
            case LINK:
                VipLinkItem linkItem = new VipLinkItem(context, parent);
                // The link list is given at creation; setData in onBindViewHolder then draws it.
                linkItem.setLinkList(homePage.getVipLinkList());
                return linkItem;
            case BOOKS:
                return new VipBooksItem(context, parent);
            case ZONES:
                return new VipZoneItem(context, parent);
            default:
                return null;
        }
    }

    /**
     * Zones start at adapter position 3, so position 5 shows zone index 2.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseItem holder, int position) {
        if (holder instanceof VipHeaderItem) {
            ((VipHeaderItem) holder).bindData();
        } else if (holder instanceof VipLinkItem) {
            ((VipLinkItem) holder).setData();
        } else if (holder instanceof VipBooksItem) {
            ((VipBooksItem) holder).bindData(homePage.getVipBookList());
        } else if (holder instanceof VipZoneItem) {
            ((VipZoneItem) holder).bindData(homePage.getVipZoneList().get(position - 3));
        }
    }

    @Override
    public int getItemCount() {
        // The header always counts and the link row counts when links or books exist, as the rows
        // are fixed by position. The book row and zones count only when books exist, so zones alone
        // add nothing. Links, books and 4 zones give 1+1+1+4 = 7.
        int count = 1;
        boolean hasBooks = homePage.getVipBookList() != null && !homePage.getVipBookList().isEmpty();
        if (hasBooks || homePage.getVipLinkList() != null && !homePage.getVipLinkList().isEmpty()) {
            count++;
        }
        if (hasBooks) {
            count++;
            if (homePage.getVipZoneList() != null) {
                count += homePage.getVipZoneList().size();
            }

        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position from 3 up is a zone row.
        switch (position) {
            case 0:
                return HEADER;
            case 1:
                return LINK;
            case 2:
                return BOOKS;
            case 3:
            default:
                return ZONES;
        }

    }

    /**
     * Fired by the header's receive button; VIPActivity answers by asking its presenter for the
     * claim.
     */
    public interface ClickListenerInterface {
        public void receviveVip();
    }
}
