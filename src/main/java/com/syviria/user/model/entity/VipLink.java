package com.syviria.user.model.entity;

/**
 * A VIP term on sale (/coin/vip/recharge/list): its price and the VIP days it gives.
 */
public class VipLink {
    private int price;
    private int vipDays;

    public int getPrice() {
        return price;
    }

    public int getVipDays() {
        return vipDays;
    }
}
