/*
 * Has only getters: the three counts start at 0 and no method here changes them.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * The user's PK results (PK_INFO).
 */
public class PkSuccessInfo {

    private int win;
    private int lose;
    private int draw;

    public int getWin() {
        return win;
    }

    public int getLose() {
        return lose;
    }

    public int getDraw() {
        return draw;
    }
}
