package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * A label (interest) the user follows: its id and name.
 */
public class ChildLabel implements Serializable {

    private int mAttentionId;
    private String mAttentionName;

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
}
