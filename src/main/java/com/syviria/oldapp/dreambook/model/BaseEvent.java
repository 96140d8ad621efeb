package com.syviria.oldapp.dreambook.model;

/**
 * An event of the book (a page tracked, a button touched) and the group of actions it runs.
 */
public class BaseEvent {
    private String mID;
    private Group mInstanceGroup = new Group();

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public Group getInstanceGroup() {
        return mInstanceGroup;
    }

    public void setInstanceGroup(Group instanceGroup) {
        mInstanceGroup = instanceGroup;
    }
}
