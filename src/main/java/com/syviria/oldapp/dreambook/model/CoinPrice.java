package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * A recharge package of the price list (COIN_XMZ_LIST): its price in yuan and the diamonds it
 * gives. Passed to SelectRechargeActivity as the "CoinPrice" extra.
 */
public class CoinPrice implements Serializable {

    private int id;
    /** the price in yuan */
    private int coinPrice;
    /** the diamonds the package gives */
    private int originalCoinNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(int coinPrice) {
        this.coinPrice = coinPrice;
    }

    public int getOriginalCoinNum() {
        return originalCoinNum;
    }

    public void setOriginalCoinNum(int originalCoinNum) {
        this.originalCoinNum = originalCoinNum;
    }
}
