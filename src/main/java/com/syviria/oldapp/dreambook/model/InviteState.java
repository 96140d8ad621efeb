package com.syviria.oldapp.dreambook.model;

/**
 * The answer of the invite check: whether an invitation brought the user coins, and how many.
 */
public class InviteState {

    private boolean rewarded;
    private int coinNum;
    private int inviteCount;

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }
}
