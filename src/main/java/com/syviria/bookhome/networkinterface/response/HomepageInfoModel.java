package com.syviria.bookhome.networkinterface.response;

import java.util.List;

/**
 * A template page: its name and its floors.
 */
public class HomepageInfoModel {
    private String templateName;
    private List<HomepageFirstModel> list;

    public String getTemplateName() {
        return templateName;
    }

    public List<HomepageFirstModel> getList() {
        return list;
    }
}
