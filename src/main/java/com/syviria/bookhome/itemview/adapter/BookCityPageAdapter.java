/*
 * Feeds one RecyclerView with either the home page or a special-topic page, chosen by isHomePage.
 * The home page reserves rows 0 to 2 for the link, banner and navigation blocks and starts floors
 * at row 3; other pages put the banner at row 0 and start floors at row 1. getItemViewType picks a
 * type for each row, onCreateViewHolder maps that type to a holder class, and onBindViewHolder
 * finds the data by holder class using the same row offset. The setters only store the lists, so
 * callers must notify the adapter after changing them.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syviria.bookhome.itemview.AllBookLinkItem;
import com.syviria.bookhome.itemview.BookBannerItem;
import com.syviria.bookhome.itemview.BookNaviItem;
import com.syviria.bookhome.itemview.BookTypeArea1Item;
import com.syviria.bookhome.itemview.BookTypeArea2Item;
import com.syviria.bookhome.itemview.BookTypeDetailItem;
import com.syviria.bookhome.itemview.BookTypeListItem;
import com.syviria.bookhome.itemview.EmptyItem;
import com.syviria.bookhome.networkinterface.response.HomeWordLinkModel;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageNaviModel;
import com.syviria.bookhome.networkinterface.response.PageBannerModel;

import java.util.List;

public class BookCityPageAdapter extends RecyclerView.Adapter {

    /**
     * The fixed-block types start at 11, apart from the floor types 1 to 4, which come from
     * HomepageFirstModel.getType().
     */
    private static final int LINK = 11;
    private static final int BANNER = 12;
    private static final int NAVI = 13;
    private static final int FLOOR_LIST = 1;
    private static final int FLOOR_DETAIL = 2;
    private static final int FLOOR_AREA_1 = 3;
    private static final int FLOOR_AREA_2 = 4;

    private Context context;
    private boolean isHomePage = true;

    private List<HomeWordLinkModel> linkList;
    private List<PageBannerModel> bannerList;
    private List<HomepageNaviModel> naviList;
    private List<HomepageFirstModel> floorList;
    private String specialName;

    /**
     * The most recently bound link and banner holders, kept so that setTimeRefresh can reach them.
     */
    private AllBookLinkItem linkItem;
    private BookBannerItem bannerItem;

    public BookCityPageAdapter(Context context, boolean isHomePage) {
        this.context = context;
        this.isHomePage = isHomePage;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case FLOOR_LIST:
                return new BookTypeListItem(context, parent);
            case FLOOR_DETAIL:
                return new BookTypeDetailItem(context, parent);
            case FLOOR_AREA_1:
                return new BookTypeArea1Item(context, parent);
            case FLOOR_AREA_2:
                return new BookTypeArea2Item(context, parent);
            case NAVI:
                return new BookNaviItem(context, parent);
            case LINK:
                return new AllBookLinkItem(context, parent);
            case BANNER:
                return new BookBannerItem(context, parent);
            // Any type without a case, including the 0 returned for an empty home-page slot, gets
            // an EmptyItem.
            default:
                return new EmptyItem(context, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AllBookLinkItem) {
            linkItem = (AllBookLinkItem) holder;
            ((AllBookLinkItem) holder).setData(specialName, linkList);
        } else if (holder instanceof BookBannerItem) {
            bannerItem = (BookBannerItem) holder;
            ((BookBannerItem) holder).setData(bannerList);
        } else if (holder instanceof BookNaviItem) {
            ((BookNaviItem) holder).setData(naviList);
        } else if (holder instanceof BookTypeListItem) {
            // The rows before the floors are subtracted: on the home page row 5 binds
            // floorList.get(2), while on other pages row 5 binds floorList.get(4).
            if(isHomePage)
                ((BookTypeListItem) holder).setData(floorList.get(position-3));
            else
                ((BookTypeListItem) holder).setData(floorList.get(position-1));
        } else if (holder instanceof BookTypeDetailItem) {
            if(isHomePage)
                ((BookTypeDetailItem) holder).setData(floorList.get(position-3));
            else
                ((BookTypeDetailItem) holder).setData(floorList.get(position-1));
        } else if (holder instanceof BookTypeArea1Item) {
            if(isHomePage)
                ((BookTypeArea1Item) holder).setData(floorList.get(position-3));
            else
                ((BookTypeArea1Item) holder).setData(floorList.get(position-1));
        } else if (holder instanceof BookTypeArea2Item) {
            if(isHomePage)
                ((BookTypeArea2Item) holder).setData(floorList.get(position-3));
            else
                ((BookTypeArea2Item) holder).setData(floorList.get(position-1));
        }
    }

    @Override
    public int getItemCount() {
        // Outside the home page a null floor list gives no rows at all, so the banner row does not
        // appear until floors arrive.
        if(!isHomePage)
            return floorList == null ? 0 : floorList.size() + 1;

        // The home page always counts its three fixed rows, even when the lists behind them are
        // null or empty.
        return floorList == null ? 3 : floorList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if(!isHomePage) {
            if (position == 0) {
                return BANNER;
            }
            return floorList.get(position - 1).getType();
        }
        else {
            // A fixed slot whose list is null or empty falls through to type 0 and renders as an
            // EmptyItem, so the slot still keeps its row.
            if (position == 0 && linkList != null && linkList.size() > 0)
                return LINK;
            else if (position == 1 && bannerList != null && bannerList.size() > 0)
                return BANNER;
            else if (position == 2 && naviList != null && naviList.size() > 0)
                return NAVI;
            else if (position > 2 && floorList != null) {
                return floorList.get(position - 3).getType();
            }
        }

        return 0;
    }

    /**
     * Does nothing for a block that has never been bound.
     */
    public void setTimeRefresh() {
        if (linkItem != null) linkItem.switchText();
        if (bannerItem != null) bannerItem.switchBanner();
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setLinkList(List<HomeWordLinkModel> linkList) {
        this.linkList = linkList;
    }

    public void setBannerList(List<PageBannerModel> bannerList) {
        this.bannerList = bannerList;
    }

    public void setNaviList(List<HomepageNaviModel> naviList) {
        this.naviList = naviList;
    }

    /**
     * The list is pruned in place, so the caller's own list also loses every floor whose items
     * list is empty: of floors with 4, 0 and 2 items, only the first and last remain. Walking from
     * the end keeps the indexes of floors not yet visited stable while removing.
     */
    public void setFloorList(List<HomepageFirstModel> floorList) {
        //移除item为0的楼层
        if (floorList != null&&floorList.size()>0) {
            for (int i = floorList.size()-1; i >=0; i--) {
                if (floorList.get(i).getItems().size() == 0) floorList.remove(i);
            }
        }
        this.floorList = floorList;
    }
}
