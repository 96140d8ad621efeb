package com.syviria.common.utils.OneMinuteUtil;

import java.util.List;

/**
 * One stay on a page for the behaviour report: the page, when it began and ended, the taps in it.
 */
public class PageEventModel {

    private String name;
    private String startTime;
    private String endTime;
    private List<ClickEventModel> clicks;

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setClicks(List<ClickEventModel> clicks) {
        this.clicks = clicks;
    }
}
