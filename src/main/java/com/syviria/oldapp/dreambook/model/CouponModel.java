package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * One of the user's coupons: coinNum yuan off an order of at least conditionNum yuan, valid
 * between its dates. status: 0 usable, 1 used, 2 expired, 3 all claimed, 4 and 5 not started;
 * selected is 1 while it is chosen on the selection screen.
 */
public class CouponModel implements Serializable {

    private int id;
    private String name;
    private int coinNum;
    private int conditionNum;
    private String effectiveStartDate;
    private String effectiveEndDate;
    private String desc;
    private int status;
    private int selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public int getConditionNum() {
        return conditionNum;
    }

    public String getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public String getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
