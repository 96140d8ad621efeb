package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * A label (interest) the user may follow: its id, name and whether it is followed.
 */
public class ChildLabel implements Serializable {

    private int mAttentionId;
    private String mAttentionName;
    /** 1 when the user follows it */
    private int mSelected;

    public int getAttentionId() {
        return mAttentionId;
    }

    public void setAttentionId(int attentionId) {
        mAttentionId = attentionId;
    }

    public String getAttentionName() {
        return mAttentionName;
    }

    public void setAttentionName(String attentionName) {
        mAttentionName = attentionName;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }
}
