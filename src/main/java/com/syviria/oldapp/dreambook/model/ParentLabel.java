/*
 * Groups child labels under one parent with its name, icon and colour; the colour is kept as three
 * ints that only setRgb writes, all at once. The child list is created empty with the object and
 * getChildLabelList hands out that list itself, so callers add labels straight into it.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of labels: its name, icon and colour (its labels are drawn in it), and its labels.
 */
public class ParentLabel {

    private String parentAttentionName;
    private String parentAttentionIcon;
    /**
     * The three colour parts start at 0 each until setRgb runs; no range is enforced on them here.
     */
    private int rRgb;
    private int gRgb;
    private int bRgb;
    /**
     * Never null: created here and never replaced, since there is no setter for it.
     */
    private List<ChildLabel> childLabelList = new ArrayList<>();

    public String getParentAttentionName() {
        return parentAttentionName;
    }

    public void setParentAttentionName(String parentAttentionName) {
        this.parentAttentionName = parentAttentionName;
    }

    public String getParentAttentionIcon() {
        return parentAttentionIcon;
    }

    public void setParentAttentionIcon(String parentAttentionIcon) {
        this.parentAttentionIcon = parentAttentionIcon;
    }

    public int getrRgb() {
        return rRgb;
    }

    public int getgRgb() {
        return gRgb;
    }

    public int getbRgb() {
        return bRgb;
    }

    public void setRgb(int rRgb, int gRgb, int bRgb) {
        this.rRgb = rRgb;
        this.gRgb = gRgb;
        this.bRgb = bRgb;
    }

    public List<ChildLabel> getChildLabelList() {
        return childLabelList;
    }
}
