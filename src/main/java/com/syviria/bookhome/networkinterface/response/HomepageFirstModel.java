package com.syviria.bookhome.networkinterface.response;

import java.util.List;

/**
 * A floor of a template page: type 1 book list, 2 book details, 3 topic pager, 4 topic grid.
 */
public class HomepageFirstModel {
    private String moduleName;
    private int type;
    private boolean hasMore;
    private List<HomepageItemModel> items;

    public String getModuleName() {
        return moduleName;
    }

    public int getType() {
        return type;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public List<HomepageItemModel> getItems() {
        return items;
    }
}
