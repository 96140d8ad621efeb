/*
 * Extends BaseAction with a game id, linked resources and a show style. The resources and style
 * start as "", while the game id stays null until it is set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A game action of the AR mode.
 */
public class Game extends BaseAction {
    private String mGameID;
    private String mLinkedResources = "";
    private String mShowStyle = "";

    public String getGameID() {
        return mGameID;
    }

    public void setGameID(String gameID) {
        mGameID = gameID;
    }

    public String getLinkedResources() {
        return mLinkedResources;
    }

    public void setLinkedResources(String linkedResources) {
        mLinkedResources = linkedResources;
    }

    public String getShowStyle() {
        return mShowStyle;
    }

    public void setShowStyle(String showStyle) {
        mShowStyle = showStyle;
    }
}
