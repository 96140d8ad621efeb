package com.syviria.common.utils.OneMinuteUtil;

/**
 * One tap on a page for the behaviour report: what was tapped and when.
 */
public class ClickEventModel {

    private String name;
    private String startTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
