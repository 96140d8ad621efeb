/*
 * Holds the ordered action list of one event, starting empty.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;

/**
 * The actions one event runs, in order.
 */
public class Group {
    private ArrayList<BaseAction> mActions = new ArrayList<BaseAction>();

    public ArrayList<BaseAction> getActions() {
        return mActions;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setActions(ArrayList<BaseAction> actions) {
        mActions = actions;
    }
}
