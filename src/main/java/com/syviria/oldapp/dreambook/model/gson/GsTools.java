package com.syviria.oldapp.dreambook.model.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the tool store: the tools and whether more pages follow.
 */
public class GsTools {

    private List<ToolModel> list = new ArrayList<>();
    private boolean hasMore;

    public List<ToolModel> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /** a pack of cards sold for diamonds: type 1 relive cards, else remove-wrong cards */
    public static class ToolModel {
        private int id;
        private int type;
        private int num;
        /** the price in diamonds */
        private int coinNum;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getNum() {
            return num;
        }

        public int getCoinNum() {
            return coinNum;
        }
    }
}
